/*
 * Serializable detail record combining a product, its shop and a user in one flat object. Prices,
 * cuts and ids are all strings, so callers must parse them before any arithmetic. The review
 * counts and orderNum are ints that default to 0, and both lists stay null unless they are filled
 * in. It is Serializable so the whole record can be passed between screens as one object.
 */
package org.zalbevik.chihuobang.module_data.client;

import java.io.Serializable;
import java.util.ArrayList;

public class DishInfo implements Serializable{
    private static final long serialVersionUID = -4029094753732047832L;

    //分类名字
    public String dish_sort_name;

    public String dish_sort;
    //商品id
    public String dish_id;
    //商品名称
    public String dish_name;

    public String dish_price;

    public String dish_chb_cut;

    public String dish_shop_cut;

    public String dish_user_cut;

    public String dish_discount;

    public String dish_process;
    //是否支持配送
    public String is_delivery;

    public String dish_story;

    //商品图片
    public String dish_img_1;

    //商品图片
    public String dish_img_2;
    //商品图片
    public String dish_img_3;

    //商品图片
    public String dish_img_4;

    //商品主要食材
    public String dish_ingredients;
    //商铺ID
    public String shop_info_id;
    public String shop_info_name;
    //商家所在城市ID
    public String shop_info_city;
    //商家所在城市名称
    public String shop_info_city_name;
    //区域名称
    public String shop_info_area;
    public String shop_info_contact;
    public String shop_info_contact_tel;
    public String shop_info_order_tel;
    public String shop_info_province;
    public String shop_info_is_del;

    public String shop_info_address; //商家地址
    public String shop_info_long; //经度
    public String shop_info_lat;
    //商铺特点
    public String shop_info_profile;

    /**
     * Counts default to 0 when the source gives no value.
     */
    public int orderNum;
    public int userGoodReviewNum;
    public int userBetterReviewNum;
    public int userBadReviewNum;

    /**
     * Reuses CommentMyDish for each review; it is null until assigned.
     */
    public ArrayList<CommentMyDish> userReviewList;

    /**
     * Image entries for the shop as ShopElement items; it may be null.
     */
    public ArrayList<ShopElement> shop_element_List;

    public String user_id;
    public String user_city_id;
    public String user_nickname;
    public String user_head_img;
    public String user_city_name;
    //个人介绍
    public String user_sign;

    public String remark;

}
