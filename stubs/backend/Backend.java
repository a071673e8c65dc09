package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend server: its state and the answer to each request path of the app's
 * network module. The state is held in memory as JSON records, loaded from seed.json (beside this
 * file) and reset to it on demand; uploaded images are kept in a folder. Every answer is
 * {"code": 1 on success, 0 on failure, -1 without a valid login, "msg": ..., "data": ...}; a page of
 * a list is {"total": rows matching, "rows": this page}.
 */
class Backend {
    /** The parameters of a request, and the file of an upload. */
    static class Request {
        final Map<String, String> params = new HashMap<String, String>();
        byte[] file;
        String fileName;

        String get(String name) {
            return params.get(name);
        }

        int integer(String name, int otherwise) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    private interface Route {
        JsonObject answer(Request r);
    }

    private interface UserRoute {
        JsonObject answer(Request r, JsonObject user);
    }

    /** The profile fields a user sets; the account's phone and balance are not among them. */
    private static final String[] INFO = {"nickname", "email", "head_img", "birthday", "sign", "province", "city",
            "address", "true_name", "alipay", "card_front", "card_back", "sex", "marriage", "career", "music", "books",
            "movie", "game", "sports", "anime", "food"};

    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Path uploads;
    private final Random random = new Random();
    private final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
    /** phone → {type, code, guid} of the SMS code waiting to be used */
    private final Map<String, JsonObject> sms = new HashMap<String, JsonObject>();
    private final Map<String, String> lastSms = new HashMap<String, String>();
    private JsonObject cities;
    private List<JsonObject> categories, users, shops, dishes, shopDishes, orders, reviews, cart, news, acts, applies,
            payments;
    private int serial;

    Backend(Path uploads) {
        this.uploads = uploads;
        reset();
        route("user/regCode", this::regCode);
        route("user/register", this::register);
        route("user/login", this::login);
        route("user/exist", this::exist);
        route("user/findPassword", this::findPassword);
        user("user/editPassword", this::editPassword);
        user("user/setNickname", this::setNickname);
        user("user/setInfo", this::setInfo);
        user("user/editHeadImg", this::editHeadImg);
        user("user/certification", this::certification);
        route("upload/img", this::uploadImg);
        route("dish/categories", r -> ok("", array(categories)));
        route("dish/list", this::dishList);
        route("dish/detail", this::dishDetail);
        route("dish/byShop", this::dishByShop);
        route("dish/comments", this::dishComments);
        user("dish/byUser", this::dishByUser);
        user("dish/add", this::addDish);
        user("cart/add", this::addCart);
        user("cart/list", this::cartList);
        user("order/setPay", this::setPay);
        user("order/payByOrder", this::payByOrder);
        user("order/byUser", this::ordersByUser);
        user("order/cancel", this::cancelOrder);
        user("order/refund", this::refundOrder);
        user("comment/orders", this::commentOrders);
        user("comment/order", this::commentOrder);
        user("comment/add", this::addComment);
        user("comment/review", this::editReview);
        route("news/list", this::newsList);
        route("news/detail", this::newsDetail);
        route("act/list", this::actList);
        user("act/apply", this::applyAct);
        user("act/byUser", this::actsByUser);
    }

    boolean knows(String path) {
        return routes.containsKey(path);
    }

    synchronized JsonObject answer(String path, Request r) {
        return routes.get(path).answer(r);
    }

    /** Puts every record back as the seed has it, and forgets logins and SMS codes. */
    synchronized void reset() {
        JsonObject seed;
        try (Reader in = new InputStreamReader(Backend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        cities = seed.getAsJsonObject("cities");
        categories = list(seed, "categories");
        users = list(seed, "users");
        shops = list(seed, "shops");
        dishes = list(seed, "dishes");
        shopDishes = list(seed, "shop_dishes");
        orders = list(seed, "orders");
        reviews = list(seed, "reviews");
        cart = list(seed, "cart");
        news = list(seed, "news");
        acts = list(seed, "acts");
        applies = list(seed, "applies");
        payments = new ArrayList<JsonObject>();
        tokens.clear();
        sms.clear();
        lastSms.clear();
        // Each product of an order keeps the price it was bought at, and the order their sum.
        for (JsonObject o : orders) {
            BigDecimal money = BigDecimal.ZERO;
            for (JsonElement e : o.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                p.addProperty("price", s(dishOf(s(p, "product_id")), "price"));
                money = money.add(new BigDecimal(s(p, "price")).multiply(new BigDecimal(s(p, "num"))));
            }
            o.addProperty("money", money.setScale(2).toPlainString());
        }
    }

    synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** The bytes of an uploaded image by its path, null if there is none. */
    byte[] uploaded(String path) throws IOException {
        if (!path.matches("upload/[\\w.-]+")) {
            return null;
        }
        Path file = uploads.resolve(path.substring(7));
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject regCode(Request r) {
        String phone = r.get("phone");
        int type = r.integer("type", 0);
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("手机号码格式不正确");
        }
        if (type != 1 && type != 2) {
            return fail("验证码类型有误");
        }
        if (type == 1 && userByPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        if (type == 2 && userByPhone(phone) == null) {
            return fail("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String guid = UUID.randomUUID().toString();
        sms.put(phone, obj("type", type, "code", code, "guid", guid));
        lastSms.put(phone, code);
        System.out.println("[SMS to " + phone + "] 您的验证码是" + code);
        return ok("验证码已发送", obj("guid", guid));
    }

    /** Whether the request carries the SMS code and guid last sent to its phone for the type. */
    private boolean codeMatches(Request r, int type) {
        JsonObject sent = sms.get(r.get("phone"));
        return sent != null && n(sent, "type") == type && s(sent, "code").equals(r.get("code"))
                && s(sent, "guid").equals(r.get("guid"));
    }

    private JsonObject register(Request r) {
        String phone = r.get("phone");
        if (!codeMatches(r, 1)) {
            return fail("验证码错误");
        }
        if (userByPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        if (empty(r.get("password"))) {
            return fail("请输入密码");
        }
        sms.remove(phone);
        users.add(obj("id", nextId(users), "phone", phone, "password", r.get("password"), "audit_state", 0,
                "certification_state", -1, "create_time", now()));
        return ok("注册成功", null);
    }

    private JsonObject login(Request r) {
        JsonObject user = userByPhone(r.get("account"));
        if (user == null) {
            return fail("该用户不存在");
        }
        if (!s(user, "password").equals(r.get("password"))) {
            return fail("密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject data = profile(user);
        data.addProperty("token", token);
        data.addProperty("over_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
        return ok("登录成功", data);
    }

    private JsonObject exist(Request r) {
        if (!"user".equals(r.get("type"))) {
            return fail("账户类型有误");
        }
        return userByPhone(r.get("phone")) == null ? fail("该手机号未注册") : ok("该用户已注册", null);
    }

    private JsonObject findPassword(Request r) {
        JsonObject user = userByPhone(r.get("phone"));
        if (user == null) {
            return fail("该手机号未注册");
        }
        if (!codeMatches(r, 2)) {
            return fail("验证码错误");
        }
        if (empty(r.get("password"))) {
            return fail("请输入新密码");
        }
        sms.remove(r.get("phone"));
        user.addProperty("password", r.get("password"));
        return ok("密码已重置，请重新登录", null);
    }

    private JsonObject editPassword(Request r, JsonObject user) {
        if (!s(user, "password").equals(r.get("old_password"))) {
            return fail("原密码错误");
        }
        if (empty(r.get("new_password"))) {
            return fail("请输入新密码");
        }
        user.addProperty("password", r.get("new_password"));
        return ok("密码修改成功", null);
    }

    private JsonObject setNickname(Request r, JsonObject user) {
        if (empty(r.get("nickname"))) {
            return fail("昵称不能为空");
        }
        user.addProperty("nickname", r.get("nickname"));
        return ok("修改成功", profile(user));
    }

    private JsonObject setInfo(Request r, JsonObject user) {
        for (String key : INFO) {
            if (r.get(key) != null) {
                user.addProperty(key, r.get(key));
            }
        }
        return ok("修改成功", profile(user));
    }

    private JsonObject editHeadImg(Request r, JsonObject user) {
        if (empty(r.get("head_img"))) {
            return fail("请先上传头像");
        }
        user.addProperty("head_img", r.get("head_img"));
        return ok("头像修改成功", profile(user));
    }

    private JsonObject certification(Request r, JsonObject user) {
        if (n(user, "certification_state") == 1) {
            return fail("您已通过大勺认证");
        }
        for (String key : new String[]{"true_name", "birthday", "card_front", "card_back"}) {
            if (empty(r.get(key))) {
                return fail("请填写完整的认证资料");
            }
            user.addProperty(key, r.get(key));
        }
        user.addProperty("certification_state", 0);
        user.addProperty("certification_time", now());
        return ok("资料已提交，请耐心等待审核", profile(user));
    }

    private JsonObject uploadImg(Request r) {
        if (r.file == null || r.file.length == 0) {
            return fail("请选择图片");
        }
        int dot = r.fileName == null ? -1 : r.fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : r.fileName.substring(dot);
        String name = UUID.randomUUID().toString().replace("-", "") + (ext.matches("\\.\\w+") ? ext : "");
        try {
            Files.write(uploads.resolve(name), r.file);
        } catch (IOException e) {
            return fail("图片保存失败");
        }
        return ok("上传成功", obj("path", "upload/" + name));
    }

    // ---------------------------------------------------------------- dishes

    /**
     * The dishes shops sell, of a city where given, a category (-1 all), sorted by default (-1) or by
     * price, highest (1) or lowest (2) first.
     */
    private JsonObject dishList(Request r) {
        final String city = r.get("city_id");
        final int category = r.integer("category_id", -1);
        final String keyword = r.get("keyword");
        List<JsonObject> rows = where(shopDishes, sd -> {
            JsonObject dish = dish(s(sd, "dish_id"));
            return (empty(city) || city.equals(s(shop(s(sd, "shop_id")), "city")))
                    && (category == -1 || category == n(dish, "sort"))
                    && (keyword == null || s(dish, "name").contains(keyword));
        });
        int sort = r.integer("sort", -1);
        if (sort == 1 || sort == 2) {
            Comparator<JsonObject> byPrice = Comparator.comparing(sd -> new BigDecimal(s(dish(s(sd, "dish_id")), "price")));
            rows.sort(sort == 1 ? byPrice.reversed() : byPrice);
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject sd : rows) {
            JsonObject dish = dish(s(sd, "dish_id"));
            JsonObject cook = find(users, "id", s(dish, "user_id"));
            JsonObject item = copy(dish, "id", "sort", "name", "price", "discount", "process", "shopcut", "usercut",
                    "chbcut", "story", "ingredients", "img1", "img2", "img3", "img4");
            item.add("shop_dish_id", sd.get("id"));
            item.addProperty("sortname", category(dish));
            item.addProperty("sort_name", category(dish));
            item.addProperty("nickname", s(cook, "nickname"));
            item.addProperty("head_img", s(cook, "head_img"));
            items.add(item);
        }
        return ok("", page(items, r));
    }

    private JsonObject dishDetail(Request r) {
        JsonObject sd = find(shopDishes, "id", r.get("shop_dish_id"));
        if (sd == null) {
            return fail("菜品不存在");
        }
        JsonObject dish = dish(s(sd, "dish_id"));
        JsonObject shop = shop(s(sd, "shop_id"));
        JsonObject cook = find(users, "id", s(dish, "user_id"));
        int[] counts = new int[3];
        JsonArray reviewList = new JsonArray();
        for (JsonObject review : where(reviews, rv -> s(rv, "product_id").equals(s(sd, "id")))) {
            counts[n(review, "user_review")]++;
            reviewList.add(dishReview(review));
        }
        int sold = where(orders, o -> n(o, "state") != 0 && n(o, "state") != 8 && productOf(o, s(sd, "id")) != null).size();
        JsonArray elements = new JsonArray();
        for (JsonElement e : shop.getAsJsonArray("elements")) {
            JsonObject element = e.getAsJsonObject().deepCopy();
            element.add("shop_id", shop.get("id"));
            elements.add(element);
        }
        return ok("", obj("dish_sort_name", category(dish), "dish_sort", s(dish, "sort"), "dish_id", s(dish, "id"),
                "dish_name", s(dish, "name"), "dish_price", s(dish, "price"), "dish_chb_cut", s(dish, "chbcut"),
                "dish_shop_cut", s(dish, "shopcut"), "dish_user_cut", s(dish, "usercut"),
                "dish_discount", s(dish, "discount"), "dish_process", s(dish, "process"),
                "dish_story", s(dish, "story"), "dish_ingredients", s(dish, "ingredients"),
                "dish_img_1", s(dish, "img1"), "dish_img_2", s(dish, "img2"), "dish_img_3", s(dish, "img3"),
                "dish_img_4", s(dish, "img4"), "is_delivery", s(shop, "is_delivery"), "remark", s(shop, "remark"),
                "shop_info_id", s(shop, "id"), "shop_info_name", s(shop, "name"), "shop_info_city", s(shop, "city"),
                "shop_info_city_name", city(s(shop, "city")), "shop_info_area", s(shop, "area"),
                "shop_info_contact", s(shop, "contact"), "shop_info_contact_tel", s(shop, "contact_tel"),
                "shop_info_order_tel", s(shop, "order_tel"), "shop_info_province", s(shop, "province"),
                "shop_info_is_del", s(shop, "is_del"), "shop_info_address", s(shop, "address"),
                "shop_info_long", s(shop, "long"), "shop_info_lat", s(shop, "lat"),
                "shop_info_profile", s(shop, "profile"), "shop_element_List", elements,
                "orderNum", sold, "userBetterReviewNum", counts[0], "userGoodReviewNum", counts[1],
                "userBadReviewNum", counts[2], "userReviewList", reviewList,
                "user_id", s(cook, "id"), "user_city_id", s(cook, "city"), "user_city_name", city(s(cook, "city")),
                "user_nickname", s(cook, "nickname"), "user_head_img", s(cook, "head_img"),
                "user_sign", s(cook, "sign")));
    }

    /** The other dishes of a shop. */
    private JsonObject dishByShop(Request r) {
        JsonArray rows = new JsonArray();
        for (JsonObject sd : where(shopDishes, sd -> s(sd, "shop_id").equals(r.get("shop_info_id"))
                && !s(sd, "dish_id").equals(r.get("dish_id")))) {
            JsonObject dish = dish(s(sd, "dish_id"));
            rows.add(obj("id", s(sd, "id"), "shop_dish_id", s(sd, "id"), "name", s(dish, "name"),
                    "price", s(dish, "price"), "img_1", s(dish, "img1"), "sortname", category(dish)));
        }
        return ok("", rows);
    }

    /** Reviews of a dish; review 0 all, 1 good, 2 medium, 3 bad (user_review 0, 1, 2). */
    private JsonObject dishComments(Request r) {
        final String product = r.get("shop_dish_id");
        if (find(shopDishes, "id", product) == null) {
            return fail("菜品不存在");
        }
        final int review = r.integer("review", 0);
        List<JsonObject> found = where(reviews, rv -> s(rv, "product_id").equals(product)
                && (review == 0 || n(rv, "user_review") == review - 1));
        found.sort(Comparator.comparing((JsonObject rv) -> s(rv, "user_addtime")).reversed());
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject rv : found) {
            rows.add(dishReview(rv));
        }
        return ok("", page(rows, r));
    }

    /** A review as a dish shows it: name and img_1 are the reviewer's. */
    private JsonObject dishReview(JsonObject review) {
        JsonObject row = copy(review, "product_id", "dish_taste", "user_review", "user_content", "shop_content",
                "user_addtime");
        JsonObject user = find(users, "id", s(review, "user_id"));
        row.addProperty("name", s(user, "nickname"));
        row.addProperty("img_1", s(user, "head_img"));
        return row;
    }

    private JsonObject dishByUser(Request r, JsonObject user) {
        List<JsonObject> own = where(dishes, d -> s(d, "user_id").equals(s(user, "id")));
        own.sort(Comparator.comparing((JsonObject d) -> s(d, "create_time")).reversed());
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject dish : own) {
            JsonObject row = dish.deepCopy();
            row.addProperty("sortname", category(dish));
            row.addProperty("select_num", String.valueOf(where(shopDishes, sd -> s(sd, "dish_id").equals(s(dish, "id"))).size()));
            rows.add(row);
        }
        return ok("", page(rows, r));
    }

    private JsonObject addDish(Request r, JsonObject user) {
        if (n(user, "certification_state") != 1) {
            return fail("通过大勺认证后才能上传菜品");
        }
        if (empty(r.get("name"))) {
            return fail("请填写菜名");
        }
        if (find(categories, "id", r.get("category_id")) == null) {
            return fail("请选择菜品分类");
        }
        if (empty(r.get("img_1"))) {
            return fail("请上传菜品图片");
        }
        try {
            new BigDecimal(r.get("price"));
        } catch (RuntimeException e) {
            return fail("请填写正确的价格");
        }
        int id = nextId(dishes);
        dishes.add(obj("id", id, "user_id", user.get("id"), "sort", r.integer("category_id", 0), "name", r.get("name"),
                "price", r.get("price"), "discount", r.get("discount"), "usercut", r.get("cook_cut"),
                "shopcut", r.get("restaurant_cut"), "chbcut", r.get("service_cut"), "story", r.get("story"),
                "ingredients", r.get("ingredients"), "process", r.get("step"), "img1", r.get("img_1"),
                "img2", or(r.get("img_2")), "img3", or(r.get("img_3")), "img4", or(r.get("img_4")), "state", 0,
                "create_time", now()));
        return ok("上传成功，请等待审核", obj("id", id));
    }

    // ---------------------------------------------------------------- cart and orders

    private JsonObject addCart(Request r, JsonObject user) {
        String product = r.get("product_id");
        int num = r.integer("num", 0);
        if (find(shopDishes, "id", product) == null) {
            return fail("商品不存在");
        }
        if (num < 1) {
            return fail("购买数量有误");
        }
        JsonObject row = first(cart, c -> s(c, "user_id").equals(s(user, "id")) && s(c, "product_id").equals(product));
        if (row == null) {
            cart.add(obj("user_id", user.get("id"), "product_id", product, "num", num,
                    "product_type", r.integer("product_type", 0)));
        } else {
            row.addProperty("num", n(row, "num") + num);
        }
        return ok("添加购物车成功", null);
    }

    /** The cart grouped by shop; an empty cart is a failure, which the cart shows as empty. */
    private JsonObject cartList(Request r, JsonObject user) {
        Map<String, JsonObject> byShop = new LinkedHashMap<String, JsonObject>();
        for (JsonObject row : where(cart, c -> s(c, "user_id").equals(s(user, "id")))) {
            JsonObject sd = find(shopDishes, "id", s(row, "product_id"));
            JsonObject shop = shop(s(sd, "shop_id"));
            JsonObject dish = dish(s(sd, "dish_id"));
            JsonObject cook = find(users, "id", s(dish, "user_id"));
            JsonObject item = byShop.get(s(shop, "id"));
            if (item == null) {
                item = obj("shop_id", s(shop, "id"), "shop_name", s(shop, "name"), "is_delivery", s(shop, "is_delivery"),
                        "remark", s(shop, "remark"), "producetLists", new JsonArray());
                byShop.put(s(shop, "id"), item);
            }
            item.getAsJsonArray("producetLists").add(obj("id", s(sd, "id"), "product_id", s(sd, "id"),
                    "name", s(dish, "name"), "price", s(dish, "price"), "img_1", s(dish, "img1"),
                    "sortname", category(dish), "product_num", n(row, "num"), "user_id", s(cook, "id"),
                    "nickname", s(cook, "nickname"), "shop_id", s(shop, "id"), "shop_name", s(shop, "name")));
        }
        if (byShop.isEmpty()) {
            return fail("购物车还是空的");
        }
        return ok("", array(new ArrayList<JsonObject>(byShop.values())));
    }

    /**
     * Makes one unpaid order of each shop in the orders JSON, takes its products out of the cart, and
     * answers the payment of them all.
     */
    private JsonObject setPay(Request r, JsonObject user) {
        JsonArray wanted;
        try {
            wanted = JsonParser.parseString(r.get("orders")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("订单数据有误");
        }
        List<JsonObject> made = new ArrayList<JsonObject>();
        for (JsonElement e : wanted) {
            JsonObject want = e.getAsJsonObject();
            JsonObject shop = shop(s(want, "shop_id"));
            JsonArray products = want.getAsJsonArray("products");
            if (shop == null || products == null || products.size() == 0) {
                return fail("订单数据有误");
            }
            String delivery = "1".equals(s(want, "is_delivery")) ? "1" : "0";
            if (delivery.equals("1") && !"1".equals(s(shop, "is_delivery"))) {
                return fail("该餐厅目前仅支持到店消费");
            }
            JsonObject order = obj("id", orderNo(), "user_id", user.get("id"), "shop_id", shop.get("id"), "state", 0,
                    "is_delivery", delivery, "remark", s(want, "remark"), "linkman", s(want, "linkmain"),
                    "contact", s(want, "contact"), "address", s(want, "address"),
                    "product_type", or(s(want, "product_type")), "create_time", now());
            JsonArray bought = new JsonArray();
            BigDecimal money = BigDecimal.ZERO;
            for (JsonElement pe : products) {
                JsonObject p = pe.getAsJsonObject();
                JsonObject sd = find(shopDishes, "id", s(p, "product_id"));
                int num = p.has("num") ? p.get("num").getAsInt() : 0;
                if (sd == null || !s(sd, "shop_id").equals(s(shop, "id")) || num < 1) {
                    return fail("订单中的菜品有误");
                }
                String price = s(dish(s(sd, "dish_id")), "price");
                bought.add(obj("product_id", s(sd, "id"), "num", num, "price", price,
                        "product_type", or(s(p, "product_type"))));
                money = money.add(new BigDecimal(price).multiply(BigDecimal.valueOf(num)));
            }
            order.add("products", bought);
            order.addProperty("money", money.setScale(2).toPlainString());
            made.add(order);
        }
        if (made.isEmpty()) {
            return fail("请选择要购买的菜品");
        }
        for (JsonObject order : made) {
            orders.add(order);
            for (JsonElement p : order.getAsJsonArray("products")) {
                cart.removeIf(c -> s(c, "user_id").equals(s(user, "id"))
                        && s(c, "product_id").equals(s(p.getAsJsonObject(), "product_id")));
            }
        }
        return ok("", payment(made));
    }

    private JsonObject payByOrder(Request r, JsonObject user) {
        JsonObject order = orderOf(user, r.get("order_id"));
        if (order == null) {
            return fail("订单不存在");
        }
        if (n(order, "state") != 0) {
            return fail("该订单不是待支付订单");
        }
        List<JsonObject> one = new ArrayList<JsonObject>();
        one.add(order);
        return ok("", payment(one));
    }

    /** A new payment record of the orders, answered with the orders and their products. */
    private JsonObject payment(List<JsonObject> paid) {
        BigDecimal money = BigDecimal.ZERO;
        JsonArray ids = new JsonArray();
        JsonArray list = new JsonArray();
        for (JsonObject order : paid) {
            money = money.add(new BigDecimal(s(order, "money")));
            ids.add(s(order, "id"));
            JsonObject shop = shop(s(order, "shop_id"));
            JsonArray products = new JsonArray();
            for (JsonElement e : order.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject dish = dishOf(s(p, "product_id"));
                products.add(obj("id", s(p, "product_id"), "product_id", s(p, "product_id"),
                        "product_type", or(s(p, "product_type")), "name", s(dish, "name"),
                        "product_name", s(dish, "name"), "num", s(p, "num"), "img_1", s(dish, "img1")));
            }
            JsonObject item = copy(order, "id", "shop_id", "is_delivery", "remark", "linkman", "contact", "address",
                    "money");
            item.addProperty("order_id", s(order, "id"));
            item.addProperty("shop_name", s(shop, "name"));
            item.addProperty("product_type", or(s(order, "product_type")));
            item.add("products", products);
            list.add(item);
        }
        String time = now();
        JsonObject record = obj("status", "0", "out_trade_no", "CHB" + orderNo(), "money", money.setScale(2).toPlainString(),
                "create_time", time, "update_time", time, "order_ids", ids);
        payments.add(record);
        JsonObject answer = record.deepCopy();
        answer.remove("order_ids");
        answer.add("orders", list);
        return answer;
    }

    /** state -1 for every state */
    private JsonObject ordersByUser(Request r, JsonObject user) {
        final int state = r.integer("state", -1);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject order : ownOrders(user, o -> state == -1 || n(o, "state") == state)) {
            JsonArray details = new JsonArray();
            for (JsonElement e : order.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject dish = dishOf(s(p, "product_id"));
                details.add(obj("id", s(p, "product_id"), "order_id", s(order, "id"), "product_id", s(p, "product_id"),
                        "name", s(dish, "name"), "price", s(p, "price"), "num", n(p, "num"),
                        "product_type", n(p, "product_type"), "shop_cut", s(dish, "shopcut"),
                        "chb_cut", s(dish, "chbcut"), "user_cut", s(dish, "usercut"), "process", s(dish, "process"),
                        "ingredients", s(dish, "ingredients"), "story", s(dish, "story"), "sort", n(dish, "sort"),
                        "discount", n(dish, "discount"), "user_id", s(dish, "user_id"), "state", n(dish, "state"),
                        "img_1", s(dish, "img1"), "img_2", s(dish, "img2"), "img_3", s(dish, "img3"),
                        "img_4", s(dish, "img4"), "create_time", s(order, "create_time")));
            }
            rows.add(obj("id_order", s(order, "id"), "shop_id", s(order, "shop_id"),
                    "shop_name", s(shop(s(order, "shop_id")), "name"), "code", s(order, "code"),
                    "create_time_order", s(order, "create_time"), "money", s(order, "money"),
                    "state_order", n(order, "state"), "orderDetailLists", details));
        }
        return ok("", page(rows, r));
    }

    private JsonObject cancelOrder(Request r, JsonObject user) {
        JsonObject order = orderOf(user, r.get("order_id"));
        if (order == null) {
            return fail("订单不存在");
        }
        if (n(order, "state") != 0) {
            return fail("只有待支付的订单可以取消");
        }
        order.addProperty("state", 8);
        return ok("订单已取消", null);
    }

    private JsonObject refundOrder(Request r, JsonObject user) {
        JsonObject order = orderOf(user, r.get("order_id"));
        if (order == null) {
            return fail("订单不存在");
        }
        if (n(order, "state") != 1) {
            return fail("只有已支付的订单可以申请退款");
        }
        order.addProperty("state", 4);
        order.addProperty("refund_cause", r.get("cause"));
        return ok("退款申请已提交，请等待商家处理", null);
    }

    // ---------------------------------------------------------------- reviews of orders

    /** Consumed orders (order_state 2) waiting for a review (review_state 0), or reviewed (1, state 3). */
    private JsonObject commentOrders(Request r, JsonObject user) {
        final int state = r.integer("review_state", 0) == 1 ? 3 : r.integer("order_state", 2);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject order : ownOrders(user, o -> n(o, "state") == state)) {
            rows.add(commentOf(order));
        }
        return ok("", page(rows, r));
    }

    private JsonObject commentOrder(Request r, JsonObject user) {
        JsonObject order = orderOf(user, r.get("order_id"));
        if (order == null) {
            return fail("订单不存在");
        }
        if (n(order, "state") != 2) {
            return fail("该订单不能评价");
        }
        return ok("", commentOf(order));
    }

    /** An order with its dishes, each with the review it has. */
    private JsonObject commentOf(JsonObject order) {
        JsonObject shop = shop(s(order, "shop_id"));
        JsonArray list = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("products")) {
            String product = s(e.getAsJsonObject(), "product_id");
            JsonObject dish = dishOf(product);
            JsonObject row = obj("product_id", product, "name", s(dish, "name"), "img_1", s(dish, "img1"));
            JsonObject review = reviewOf(order, product);
            if (review != null) {
                for (String key : new String[]{"dish_taste", "user_review", "user_content", "shop_content", "user_addtime"}) {
                    if (review.has(key)) {
                        row.add(key, review.get(key));
                    }
                }
            }
            list.add(row);
        }
        return obj("id", s(order, "id"), "shop_name", s(shop, "name"), "shop_img", s(shop, "img"),
                "shop_service", n(order, "shop_service"), "ding_element", n(order, "ding_element"),
                "commentWaitDishLists", list);
    }

    /** Reviews every dish of a consumed order from the '|'-joined lists; the order is then reviewed (3). */
    private JsonObject addComment(Request r, JsonObject user) {
        JsonObject order = orderOf(user, r.get("order_id"));
        if (order == null) {
            return fail("订单不存在");
        }
        if (n(order, "state") != 2) {
            return fail("该订单不能评价");
        }
        String[] products = split(r.get("product_id"));
        String[] tastes = split(r.get("reviewTextArr"));
        String[] kinds = split(r.get("reviewArr"));
        String[] contents = split(r.get("user_contentArr"));
        if (products.length != order.getAsJsonArray("products").size() || tastes.length != products.length
                || kinds.length != products.length || contents.length != products.length) {
            return fail("请评价订单中的每道菜");
        }
        List<JsonObject> made = new ArrayList<JsonObject>();
        for (int i = 0; i < products.length; i++) {
            String taste = stars(tastes[i]);
            int kind = kinds[i].matches("[012]") ? Integer.parseInt(kinds[i]) : -1;
            if (productOf(order, products[i]) == null || taste == null || kind < 0) {
                return fail("评价内容有误");
            }
            made.add(obj("order_id", s(order, "id"), "product_id", products[i], "user_id", user.get("id"),
                    "dish_taste", taste, "user_review", kind, "user_content", text(contents[i]),
                    "user_addtime", now()));
        }
        reviews.addAll(made);
        order.addProperty("shop_service", whole(stars(r.get("shop_service"))));
        order.addProperty("ding_element", whole(stars(r.get("shop_element"))));
        order.addProperty("state", 3);
        return ok("评价成功", null);
    }

    private JsonObject editReview(Request r, JsonObject user) {
        JsonObject order = orderOf(user, r.get("order_id"));
        JsonObject review = order == null ? null : reviewOf(order, r.get("product_id"));
        if (review == null) {
            return fail("评价不存在");
        }
        String taste = stars(r.get("reviewTextArr"));
        int kind = r.integer("reviewArr", -1);
        if (taste == null || kind < 0 || kind > 2) {
            return fail("评价内容有误");
        }
        review.addProperty("dish_taste", taste);
        review.addProperty("user_review", kind);
        review.addProperty("user_content", text(r.get("user_content")));
        review.addProperty("user_addtime", now());
        order.addProperty("shop_service", r.integer("shop_service", 0));
        order.addProperty("ding_element", r.integer("ding_element", 0));
        return ok("评价已修改", null);
    }

    // ---------------------------------------------------------------- news and activities

    /** News of a city where given, newest first. */
    private JsonObject newsList(Request r) {
        final String city = r.get("city_id");
        final String category = r.get("category");
        final String keyword = r.get("keyword");
        List<JsonObject> found = where(news, item -> (empty(city) || city.equals(s(item, "city")))
                && (empty(category) || category.equals(s(item, "category")))
                && (keyword == null || s(item, "title").contains(keyword)));
        found.sort(Comparator.comparing((JsonObject item) -> s(item, "create_time")).reversed());
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject item : found) {
            JsonObject row = copy(item, "id", "title", "description", "img", "create_time");
            row.addProperty("category_name", s(item, "category"));
            row.addProperty("city_name", city(s(item, "city")));
            rows.add(row);
        }
        return ok("", page(rows, r));
    }

    private JsonObject newsDetail(Request r) {
        JsonObject item = find(news, "id", r.get("news_id"));
        if (item == null) {
            return fail("资讯不存在");
        }
        item.addProperty("hits", n(item, "hits") + 1);
        return ok("", item);
    }

    /** Activities of a city, tag and state where given. */
    private JsonObject actList(Request r) {
        final String city = r.get("city_id");
        final String tag = r.get("tag");
        final String state = r.get("state");
        List<JsonObject> rows = where(acts, a -> (empty(city) || city.equals(s(a, "city")))
                && (empty(tag) || tag.equals(s(a, "tag"))) && (empty(state) || state.equals(s(a, "state"))));
        rows.sort(Comparator.comparing((JsonObject a) -> s(a, "start_time")).reversed());
        return ok("", page(rows, r));
    }

    private JsonObject applyAct(Request r, JsonObject user) {
        JsonObject act = find(acts, "id", r.get("act_id"));
        if (act == null) {
            return fail("活动不存在");
        }
        if (n(act, "state") == 3) {
            return fail("活动已结束");
        }
        List<JsonObject> signed = where(applies, a -> s(a, "act_id").equals(s(act, "id")));
        if (first(signed, a -> s(a, "user_id").equals(s(user, "id"))) != null) {
            return fail("您已报名该活动");
        }
        if (signed.size() >= n(act, "max_num")) {
            return fail("报名人数已满");
        }
        applies.add(obj("act_id", act.get("id"), "user_id", user.get("id"), "create_time", now()));
        return ok("报名成功", null);
    }

    private JsonObject actsByUser(Request r, JsonObject user) {
        List<JsonObject> mine = where(applies, a -> s(a, "user_id").equals(s(user, "id")));
        mine.sort(Comparator.comparing((JsonObject a) -> s(a, "create_time")).reversed());
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject apply : mine) {
            rows.add(find(acts, "id", s(apply, "act_id")));
        }
        return ok("", page(rows, r));
    }

    // ---------------------------------------------------------------- helpers

    private void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A route for a logged-in user, found by the request's token. */
    private void user(String path, UserRoute route) {
        routes.put(path, r -> {
            JsonObject user = r.get("token") == null ? null : tokens.get(r.get("token"));
            return user == null ? answer(-1, "请先登录", null) : route.answer(r, user);
        });
    }

    private static JsonObject answer(int code, String msg, JsonElement data) {
        JsonObject answer = obj("code", code, "msg", msg);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject ok(String msg, JsonElement data) {
        return answer(1, msg, data);
    }

    private static JsonObject fail(String msg) {
        return answer(0, msg, null);
    }

    /** {"total": rows, "rows": those of the page} for the page (from 1) and rows a page asked for. */
    private static JsonObject page(List<JsonObject> all, Request r) {
        int rows = Math.max(1, r.integer("rows", 10));
        int from = Math.min(all.size(), (Math.max(1, r.integer("page", 1)) - 1) * rows);
        return obj("total", all.size(), "rows", array(all.subList(from, Math.min(all.size(), from + rows))));
    }

    private JsonObject profile(JsonObject user) {
        JsonObject data = user.deepCopy();
        data.remove("password");
        return data;
    }

    private JsonObject userByPhone(String phone) {
        return find(users, "phone", phone);
    }

    private JsonObject dish(String id) {
        return find(dishes, "id", id);
    }

    private JsonObject shop(String id) {
        return find(shops, "id", id);
    }

    /** The dish sold as a shop's product. */
    private JsonObject dishOf(String product) {
        return dish(s(find(shopDishes, "id", product), "dish_id"));
    }

    private String category(JsonObject dish) {
        return s(find(categories, "id", s(dish, "sort")), "name");
    }

    private String city(String id) {
        return id == null ? null : s(cities, id);
    }

    private JsonObject orderOf(JsonObject user, String id) {
        JsonObject order = find(orders, "id", id);
        return order != null && s(order, "user_id").equals(s(user, "id")) ? order : null;
    }

    /** The user's orders that match, newest first. */
    private List<JsonObject> ownOrders(JsonObject user, Predicate<JsonObject> test) {
        List<JsonObject> own = where(orders, o -> s(o, "user_id").equals(s(user, "id")) && test.test(o));
        own.sort(Comparator.comparing((JsonObject o) -> s(o, "create_time")).reversed());
        return own;
    }

    private static JsonObject productOf(JsonObject order, String product) {
        for (JsonElement e : order.getAsJsonArray("products")) {
            if (s(e.getAsJsonObject(), "product_id").equals(product)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject reviewOf(JsonObject order, String product) {
        return first(reviews, rv -> s(rv, "order_id").equals(s(order, "id")) && s(rv, "product_id").equals(product));
    }

    /** A new order number: the time and a serial. */
    private String orderNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++serial % 10000);
    }

    /** The values of a '|'-joined list whose every value ends with '|'. */
    private static String[] split(String joined) {
        if (empty(joined)) {
            return new String[0];
        }
        return (joined.endsWith("|") ? joined.substring(0, joined.length() - 1) : joined).split("\\|", -1);
    }

    /** Stars out of 5 as "4" or "3.5" from "4分", "4.0" or "4"; null if it is none. */
    private static String stars(String text) {
        try {
            BigDecimal stars = new BigDecimal(text.replace("分", "").trim());
            return stars.signum() < 0 || stars.compareTo(BigDecimal.valueOf(5)) > 0 ? null
                    : stars.stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int whole(String stars) {
        return stars == null ? 0 : new BigDecimal(stars).intValue();
    }

    /** A review's text; the app sends "null" for a dish it has no text for. */
    private static String text(String text) {
        return empty(text) || text.equals("null") ? null : text;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String or(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int nextId(List<JsonObject> list) {
        int max = 0;
        for (JsonObject o : list) {
            max = Math.max(max, n(o, "id"));
        }
        return max + 1;
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        return array;
    }

    private static List<JsonObject> where(List<JsonObject> list, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject o : list) {
            if (test.test(o)) {
                found.add(o);
            }
        }
        return found;
    }

    private static JsonObject first(List<JsonObject> list, Predicate<JsonObject> test) {
        List<JsonObject> found = where(list, test);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The record whose key has the value, compared as text. */
    private static JsonObject find(List<JsonObject> list, String key, String value) {
        return value == null ? null : first(list, o -> value.equals(s(o, key)));
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
        return to;
    }

    /** An object of names and values in turn; a null value is left out. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) value);
            } else if (value instanceof Number) {
                o.addProperty((String) pairs[i], (Number) value);
            } else if (value != null) {
                o.addProperty((String) pairs[i], value.toString());
            }
        }
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int n(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
