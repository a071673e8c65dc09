/*
 * Builds and tracks every request the program sends to its server and keeps the logged-in session.
 * Each public arrange call turns its arguments into parameters on a request to server + path, adds
 * the session token if someone is logged in, wraps it in a TaskHandle on a four-thread TaskCenter,
 * and files the handle under the caller's tag for cancelAll. Reply turns the server's JSON into a
 * CHBRsp on a worker thread. UserReply also stores the returned user and, on login, the new token,
 * both in memory and in CHBDatabase.
 */
package org.zalbevik.chihuobang.module_network;

import android.content.Context;

import org.json.JSONObject;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.client.UserInfo;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import galvorix.magi.network.http.HttpMultiReq;
import galvorix.magi.network.http.HttpParamReq;
import galvorix.magi.network.http.HttpProcessor;
import galvorix.magi.network.http.HttpResponse;
import galvorix.magi.network.http.HttpStrReader;
import galvorix.magi.tasks.Processor;
import galvorix.magi.tasks.TaskCenter;
import galvorix.magi.tasks.TaskMonitor;

/**
 * 网络模块: every request of the program to its server, and the logged-in user.
 * Each arrange* builds a form POST to the server's address + a path and returns a handle that is
 * not started yet; the first argument is a tag, and cancelAll(tag) cancels what was arranged under
 * it. The server answers {"code":1 for success, "msg":..., "data":...} (see CHBRsp). While a user
 * is logged in, every request carries the session's token.
 */
public class CHBNetworkModule {
    /**
     * Paths such as user/login are appended to it directly, with no separator added in between.
     */
    private final String server;
    /**
     * Four worker threads, handed to every handle this module creates.
     */
    private final TaskCenter center;
    /**
     * Does the raw exchange; Reply delegates to it and only parses what comes back.
     */
    private final HttpProcessor http;
    /**
     * The shared processor for plain requests; requests that change the user get their own
     * UserReply instead.
     */
    private final Processor<CHBRsp> reply;
    /**
     * Keeps the session and user across restarts; the constructor restores from it and UserReply
     * and logoutUser write to it.
     */
    private final CHBDatabase db;
    /**
     * Handles by tag; every access holds this map's lock, since arrange and cancelAll touch the
     * same lists.
     */
    private final HashMap<String, List<TaskHandle>> queues;
    /**
     * Volatile because UserReply replaces it on a worker thread while arrange and getLoginUser
     * read it on other threads; readers copy it into a local once.
     */
    private volatile LoginState login;

    /**
     * The server's address is the resource server_url, unless the system property
     * chihuobang.server_url names another.
     */
    public CHBNetworkModule(Context context) {
        // A set system property takes precedence over the resource.
        server = System.getProperty("chihuobang.server_url", context.getString(R.string.server_url));
        center = new TaskCenter(4);
        http = new HttpProcessor(context.getPackageName());
        reply = new Reply();
        db = new CHBDatabase(context);
        queues = new HashMap<String, List<TaskHandle>>();
        // When this returns null the module starts logged out and its requests carry no token.
        login = db.restoreLogin();
    }

    /**
     * The user kept from the last login, with every change made since; null when nobody is logged
     * in.
     */
    public UserInfo getLoginUser() {
        // Read once into a local, so a logout on another thread between the null check and the
        // field access can't leave a null to dereference.
        LoginState state = login;
        return state == null ? null : state.user;
    }

    public void logoutUser() {
        // Clears the saved session too, so the next start restores nobody; handles arranged
        // earlier keep the token they were built with, since arrange fixes it into the request.
        db.updateLoginState(null);
        login = null;
    }

    public void cancelAll(String tag) {
        synchronized (queues) {
            // The whole list is removed under the lock, so a handle arranged under this tag
            // afterwards starts a new list and is not cancelled; an unknown tag does nothing.
            List<TaskHandle> handles = queues.remove(tag);
            if (handles != null) {
                for (TaskHandle handle : handles) {
                    handle.cancel();
                }
            }
        }
    }

    public TaskHandle arrangeLogin(String tag, String account, String password, String appKey) {
        // The UserReply with an account marks this as a login: on success it starts a new session
        // from the reply's token; if a session already exists its old token is still added to this
        // request.
        return arrange(tag, new UserReply(account), new HttpParamReq(server + "user/login"),
                "account", account, "password", password, "app_key", appKey);
    }

    /**
     * @param type 1 for registering, 2 for finding a password
     */
    public TaskHandle arrangeRegCode(String tag, int type, String phone) {
        // type is sent as its decimal string, as every non-null value goes through String.valueOf
        // in arrange.
        return arrange(tag, "user/regCode", "type", type, "phone", phone);
    }

    public TaskHandle arrangeRegister(String tag, String phone, String password, String invite, String code, String guid) {
        return arrange(tag, "user/register", "phone", phone, "password", password, "invite", invite,
                "code", code, "guid", guid);
    }

    public TaskHandle arrangeUserExist(String tag, String type, String phone) {
        return arrange(tag, "user/exist", "type", type, "phone", phone);
    }

    public TaskHandle arrangeFindPassword(String tag, String type, String phone, String guid, String code, String password) {
        return arrange(tag, "user/findPassword", "type", type, "phone", phone, "guid", guid, "code", code,
                "password", password);
    }

    public TaskHandle arrangEeditPassword(String tag, String oldPassword, String newPassword) {
        return arrange(tag, "user/editPassword", "old_password", oldPassword, "new_password", newPassword);
    }

    public TaskHandle arrangeSetNickname(String tag, String nickname) {
        // The UserReply without an account makes a successful reply replace the session's user.
        return arrange(tag, new UserReply(null), new HttpParamReq(server + "user/setNickname"), "nickname", nickname);
    }

    /**
     * Sets the profile fields that are not null.
     */
    public TaskHandle arrangeSetUserInfo(String tag, String nickname, String phone, String email, String head_img,
                                         String birthday, String sign, String province, String city, String address,
                                         String balance, String true_name, String alipay, String card_front,
                                         String card_back, String sex, String marriage, String career, String music,
                                         String books, String movie, String game, String sports, String anime,
                                         String food) {
        // Fields left null are dropped by arrange, so only the fields given are sent.
        return arrange(tag, new UserReply(null), new HttpParamReq(server + "user/setInfo"),
                "nickname", nickname, "phone", phone, "email", email, "head_img", head_img, "birthday", birthday,
                "sign", sign, "province", province, "city", city, "address", address, "balance", balance,
                "true_name", true_name, "alipay", alipay, "card_front", card_front, "card_back", card_back,
                "sex", sex, "marriage", marriage, "career", career, "music", music, "books", books,
                "movie", movie, "game", game, "sports", sports, "anime", anime, "food", food);
    }

    public TaskHandle arrangeEditHeadImg(String tag, String head_img) {
        return arrange(tag, new UserReply(null), new HttpParamReq(server + "user/editHeadImg"), "head_img", head_img);
    }

    public TaskHandle arrangeCertification(String tag, String true_name, String birthday, String card_front, String card_back) {
        return arrange(tag, new UserReply(null), new HttpParamReq(server + "user/certification"),
                "true_name", true_name, "birthday", birthday, "card_front", card_front, "card_back", card_back);
    }

    /**
     * Uploads the image file at path; the reply's path is where the server keeps it.
     */
    public TaskHandle arrangeUploadImg(String tag, String path) {
        // A multipart request carrying the file under the field name file; it uses the shared
        // Reply, so the caller reads where it was stored with CHBRsp.parsePath.
        HttpMultiReq req = new HttpMultiReq(server + "upload/img");
        req.addFile("file", path);
        // No name/value pairs are passed, so the token is the only parameter added.
        return arrange(tag, reply, req);
    }

    public TaskHandle arrangeGetDishCategory(String tag) {
        return arrange(tag, "dish/categories");
    }

    /**
     * @param categoryId -1 for every category
     * @param sortId -1 by default, 1 highest price first, 2 lowest price first
     */
    public TaskHandle arrangeGetDishList(String tag, int page, int rows, String keyword, int categoryId, int sortId, String cityId) {
        // Ints are always sent, since only null values are dropped: categoryId -1 goes out as
        // category_id=-1, while a null keyword or cityId is left out.
        return arrange(tag, "dish/list", "page", page, "rows", rows, "keyword", keyword, "category_id", categoryId,
                "sort", sortId, "city_id", cityId);
    }

    public TaskHandle arrangeGetDishDetail(String tag, String shopDishId) {
        return arrange(tag, "dish/detail", "shop_dish_id", shopDishId);
    }

    public TaskHandle arrangeGetDishByShop(String tag, String shopInfoId, String dishId) {
        return arrange(tag, "dish/byShop", "shop_info_id", shopInfoId, "dish_id", dishId);
    }

    /**
     * @param review 0 every review, 1 good, 2 medium, 3 bad
     */
    public TaskHandle arrangeGetDishComment(String tag, String shopDishId, int page, int rows, int review) {
        return arrange(tag, "dish/comments", "shop_dish_id", shopDishId, "page", page, "rows", rows, "review", review);
    }

    public TaskHandle arrangeGetDishByUser(String tag, int page, int rows) {
        return arrange(tag, "dish/byUser", "page", page, "rows", rows);
    }

    public TaskHandle arrangeAddDish(String tag, String name, int categoryId, String img_1, String img_2, String img_3,
                                     String img_4, String price, String cook_cut, String restaurant_cut,
                                     String service_cut, String ingredients, String story, String step, int discount) {
        // categoryId and discount are always sent; each image is left out when null, so a dish
        // with two images passes null for img_3 and img_4.
        return arrange(tag, "dish/add", "name", name, "category_id", categoryId, "img_1", img_1, "img_2", img_2,
                "img_3", img_3, "img_4", img_4, "price", price, "cook_cut", cook_cut, "restaurant_cut", restaurant_cut,
                "service_cut", service_cut, "ingredients", ingredients, "story", story, "step", step,
                "discount", discount);
    }

    public TaskHandle arrangeAddCart(String tag, String productId, int num, int productType) {
        return arrange(tag, "cart/add", "product_id", productId, "num", num, "product_type", productType);
    }

    public TaskHandle arrangeGetCart(String tag) {
        return arrange(tag, "cart/list");
    }

    /**
     * Makes orders of the shops and products in orders (a JSON array) and replies their payment.
     */
    public TaskHandle arrangeSetPay(String tag, String orders) {
        // orders goes through as one parameter string, exactly as given.
        return arrange(tag, "order/setPay", "orders", orders);
    }

    public TaskHandle arrangePayByOrder(String tag, String orderId) {
        return arrange(tag, "order/payByOrder", "order_id", orderId);
    }

    /**
     * @param state -1 for every state
     */
    public TaskHandle arrangeGetOrderByUser(String tag, int page, int rows, int state) {
        return arrange(tag, "order/byUser", "page", page, "rows", rows, "state", state);
    }

    public TaskHandle arrangeCancleOrder(String tag, String orderId) {
        return arrange(tag, "order/cancel", "order_id", orderId);
    }

    public TaskHandle arrangeRefundOrder(String tag, String orderId, String cause) {
        return arrange(tag, "order/refund", "order_id", orderId, "cause", cause);
    }

    /**
     * @param reviewState 0 waiting for a review, 1 reviewed
     */
    public TaskHandle arrangeGetWaitSeeOrder(String tag, int page, int rows, int reviewState, int orderState) {
        return arrange(tag, "comment/orders", "page", page, "rows", rows, "review_state", reviewState,
                "order_state", orderState);
    }

    public TaskHandle arrangeGetWaitSeeOrderInfo(String tag, String orderId) {
        return arrange(tag, "comment/order", "order_id", orderId);
    }

    /**
     * Reviews every dish of an order; the first four arguments hold one value a dish, joined by '|'.
     */
    public TaskHandle arrangeAddComment(String tag, String reviewTextArr, String reviewArr, String user_contentArr,
                                      String product_id, String shop_service, String shop_element, String orderId) {
        // The joined strings are sent as given, one parameter each.
        return arrange(tag, "comment/add", "reviewTextArr", reviewTextArr, "reviewArr", reviewArr,
                "user_contentArr", user_contentArr, "product_id", product_id, "shop_service", shop_service,
                "shop_element", shop_element, "order_id", orderId);
    }

    public TaskHandle arrangeReviewOrder(String tag, String orderId, String productId, String reviewTextArr,
                                         int shopService, int dingElement, int reviewArr, String userContent) {
        // The four int arguments are always sent, even when zero.
        return arrange(tag, "comment/review", "order_id", orderId, "product_id", productId,
                "reviewTextArr", reviewTextArr, "shop_service", shopService, "ding_element", dingElement,
                "reviewArr", reviewArr, "user_content", userContent);
    }

    public TaskHandle arrangeGetNewsList(String tag, String cityId, String category, int page, int rows, String keyword) {
        return arrange(tag, "news/list", "city_id", cityId, "category", category, "page", page, "rows", rows,
                "keyword", keyword);
    }

    public TaskHandle arrangeGetNewsDetail(String tag, String newsId) {
        return arrange(tag, "news/detail", "news_id", newsId);
    }

    public TaskHandle arrangeGetAllAct(String tag, int page, int rows, String cityId, String actTag, String state) {
        return arrange(tag, "act/list", "page", page, "rows", rows, "city_id", cityId, "tag", actTag, "state", state);
    }

    public TaskHandle arrangGetActListByUser(String tag, int page, int rows) {
        return arrange(tag, "act/byUser", "page", page, "rows", rows);
    }

    public TaskHandle arrangeApplyAct(String tag, int actId) {
        return arrange(tag, "act/apply", "act_id", actId);
    }

    private TaskHandle arrange(String tag, String path, Object... params) {
        // E.g. arrangeGetCart(tag) gives the shared Reply and a request to server + cart/list
        // carrying only the token, if any.
        return arrange(tag, reply, new HttpParamReq(server + path), params);
    }

    /**
     * params are names and values in turn; a null value is left out.
     */
    private TaskHandle arrange(String tag, Processor<CHBRsp> processor, HttpParamReq req, Object... params) {
        // params must hold String names and values in pairs, stepping by two; e.g. ("page", 1,
        // "keyword", null) adds page=1 and nothing for keyword.
        for (int i = 0; i < params.length; i += 2) {
            // Only null is dropped: an empty string or 0 is still added.
            if (params[i + 1] != null) {
                req.addParameter((String) params[i], String.valueOf(params[i + 1]));
            }
        }
        // One read of the volatile field, so the null check and the token come from the same
        // session.
        LoginState state = login;
        if (state != null) {
            // The token is fixed into the request now; a login or logout after arranging doesn't
            // change what this handle sends.
            req.addParameter("token", state.token);
        }
        // The request and an HttpStrReader are handed to the handle as its params, alongside the
        // processor and the shared center.
        TaskHandle handle = new TaskHandle(center, processor, req, new HttpStrReader());
        synchronized (queues) {
            List<TaskHandle> handles = queues.get(tag);
            // Created the first time a tag is used; cancelAll removes it again.
            if (handles == null) {
                handles = new LinkedList<TaskHandle>();
                queues.put(tag, handles);
            }
            // An ended handle has let go of its processor.
            for (Iterator<TaskHandle> it = handles.iterator(); it.hasNext(); ) {
                // Ended handles are pruned only when their tag is arranged again; e.g. three ended
                // handles plus one new request leave a list of one.
                if (it.next().getProcessor() == null) {
                    it.remove();
                }
            }
            handles.add(handle);
        }
        return handle;
    }

    /**
     * Runs the exchange and reads the server's JSON; anything else is a bad reply.
     */
    private class Reply implements Processor<CHBRsp> {
        @Override
        public CHBRsp process(TaskMonitor monitor, Object... params) throws Throwable {
            // Runs on a worker thread; failures of the exchange itself are thrown through as they
            // are, and only reading the reply is wrapped below.
            HttpResponse rsp = http.process(monitor, params);
            try {
                // A body that isn't a JSON object, or a missing or non-integer code, ends in the
                // catch.
                JSONObject json = new JSONObject(rsp.getRspContent(String.class));
                // opt gives JSONObject.NULL for a data of null and Java null when the key is
                // absent; both become a null extra, so tryExtra and parsePath see no data.
                Object data = json.opt("data");
                // msg becomes an empty string when absent, as optString returns.
                return new CHBRsp(json.getInt("code"), json.optString("msg"), data == JSONObject.NULL ? null : data);
            } catch (Exception e) {
                // Wrapped as BadResponse, type 5, so receivers can tell a bad reply from the
                // exchange errors 1 to 4.
                throw new HttpProcessException(e);
            }
        }
    }

    /**
     * Keeps the user of a successful reply as the logged-in user. A login (account not null) also
     * starts the session with the reply's token; other replies change the user of the session.
     */
    private class UserReply extends Reply {
        /**
         * Null marks a change to the current user rather than a login.
         */
        private final String account;

        UserReply(String account) {
            this.account = account;
        }

        @Override
        public CHBRsp process(TaskMonitor monitor, Object... params) throws Throwable {
            CHBRsp rsp = super.process(monitor, params);
            // Only code 1 changes state; a failed login or edit is returned untouched and the
            // session stays as it was.
            if (rsp.code() == 1) {
                // Parsed before anything is stored, so data that isn't a user throws BadResponse
                // and nothing changes.
                UserInfo user = rsp.parseUser();
                if (account != null) {
                    JSONObject data = (JSONObject) rsp.getExtra();
                    LoginState state = new LoginState();
                    // The token sits in the same data object as the user's fields; a missing token
                    // throws JSONException to the receiver before anything is saved, while a
                    // missing over_time becomes an empty string.
                    state.token = data.getString("token");
                    state.overTime = data.optString("over_time");
                    state.user = user;
                    // The account typed in is kept as login_phone, which later edits copy over.
                    user.login_phone = account;
                    db.updateUserInfo(user);
                    // Both are saved before login is replaced, so if saving throws the in-memory
                    // session stays as it was.
                    db.updateLoginState(state);
                    login = state;
                } else {
                    // Requires someone logged in: the edited user takes the session's login_phone,
                    // and the session keeps its token while only its user is replaced.
                    user.login_phone = login.user.login_phone;
                    db.updateUserInfo(user);
                    login.user = user;
                }
            }
            // Returned in every case, so the receiver still sees code and msg.
            return rsp;
        }
    }
}
