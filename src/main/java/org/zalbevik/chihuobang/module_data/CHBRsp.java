package org.zalbevik.chihuobang.module_data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.zalbevik.chihuobang.module_data.client.ActInfo;
import org.zalbevik.chihuobang.module_data.client.CommentMy;
import org.zalbevik.chihuobang.module_data.client.CommentMyDish;
import org.zalbevik.chihuobang.module_data.client.DishByShop;
import org.zalbevik.chihuobang.module_data.client.DishCategory;
import org.zalbevik.chihuobang.module_data.client.DishInfo;
import org.zalbevik.chihuobang.module_data.client.DishListItem;
import org.zalbevik.chihuobang.module_data.client.DishMy;
import org.zalbevik.chihuobang.module_data.client.DishOrder;
import org.zalbevik.chihuobang.module_data.client.NewsInfo;
import org.zalbevik.chihuobang.module_data.client.NewsListItem;
import org.zalbevik.chihuobang.module_data.client.Payment;
import org.zalbevik.chihuobang.module_data.client.ShopCartItem;
import org.zalbevik.chihuobang.module_data.client.UserInfo;
import org.zalbevik.chihuobang.module_network.HttpProcessException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A reply of the server: code 1 is success, str the message, and extra the data, a JSONObject or a
 * JSONArray. The entities take their fields from the JSON keys of the same name; a page of a list is
 * an object with "total" rows on the server and the "rows" of this page.
 */
public class CHBRsp {
    private static final Gson gson = new Gson();

    private final int code;
    private final String str;
    private final Object extra;

    public CHBRsp(int code, String str, Object extra) {
        this.code = code;
        this.str = str;
        this.extra = extra;
    }

    public int code() {
        return code;
    }

    public String str() {
        return str;
    }

    public Object getExtra() {
        return extra;
    }

    /**
     * Returns null rather than throwing when extra is null or of another type.
     */
    @SuppressWarnings("unchecked")
    public <T> T tryExtra(Class<T> klass) {
        return klass.isInstance(extra) ? (T) extra : null;
    }

    /**
     * The path an uploaded image got on the server, null if the reply holds none.
     */
    public String parsePath() {
        JSONObject data = tryExtra(JSONObject.class);
        return data == null ? null : data.optString("path", null);
    }

    public String parseGuid() throws HttpProcessException {
        try {
            return ((JSONObject) extra).getString("guid");
        } catch (Exception e) {
            throw new HttpProcessException(e);
        }
    }

    /**
     * The user a login or a profile change replies with.
     */
    public UserInfo parseUser() throws HttpProcessException {
        return parse(UserInfo.class);
    }

    public DishInfo parseDishDetail() throws HttpProcessException {
        return parse(DishInfo.class);
    }

    public CommentMy parseCommentWaitDetail() throws HttpProcessException {
        return parse(CommentMy.class);
    }

    public NewsInfo parseNewsDetail() throws HttpProcessException {
        return parse(NewsInfo.class);
    }

    public Payment ParsePayment() throws HttpProcessException {
        return parse(Payment.class);
    }

    public List<DishCategory> parseDishCategory() throws HttpProcessException {
        return parseList(DishCategory.class);
    }

    public List<DishByShop> ParseDishByShop() throws HttpProcessException {
        return parseList(DishByShop.class);
    }

    public List<ShopCartItem> ParseShopCart() throws HttpProcessException {
        return parseList(ShopCartItem.class);
    }

    public IDData parseDishList() throws HttpProcessException {
        return parsePage(DishListItem.class);
    }

    public IDData PareseDishComment() throws HttpProcessException {
        return parsePage(CommentMyDish.class);
    }

    public IDData parseDishListByUser() throws HttpProcessException {
        return parsePage(DishMy.class);
    }

    public IDData parseActList() throws HttpProcessException {
        return parsePage(ActInfo.class);
    }

    public IDData parseNewsList() throws HttpProcessException {
        return parsePage(NewsListItem.class);
    }

    public IDData ParseOrderByUser() throws HttpProcessException {
        return parsePage(DishOrder.class);
    }

    public IDData parseCommentOk() throws HttpProcessException {
        return parsePage(CommentMy.class);
    }

    public IDData parseCommentWait() throws HttpProcessException {
        return parsePage(CommentMy.class);
    }

    /**
     * Reads extra as an object of the given type; a reply with no data is a bad reply too.
     */
    private <T> T parse(Type type) throws HttpProcessException {
        try {
            return gson.fromJson(extra.toString(), type);
        } catch (Exception e) {
            throw new HttpProcessException(e);
        }
    }

    private <T> List<T> parseList(Class<T> klass) throws HttpProcessException {
        return parse(listOf(klass));
    }

    private IDData parsePage(Class<?> klass) throws HttpProcessException {
        try {
            JSONObject page = (JSONObject) extra;
            List<?> rows = gson.fromJson(page.getJSONArray("rows").toString(), listOf(klass));
            return new IDData(page.getInt("total"), rows);
        } catch (Exception e) {
            throw new HttpProcessException(e);
        }
    }

    private static Type listOf(Class<?> klass) {
        return TypeToken.getParameterized(List.class, klass).getType();
    }
}
