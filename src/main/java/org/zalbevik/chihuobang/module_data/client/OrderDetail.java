/*
 * Serializable line item of an order: product data, the cut fields and the bought quantity.
 */
package org.zalbevik.chihuobang.module_data.client;

import java.io.Serializable;

public class OrderDetail implements Serializable {
    private static final long serialVersionUID = -7694367239456380960L;

    public String id;
    public String shop_cut; //商家折扣
    public String name; //商品名称
    public String process; //加工过程
    public String price; //商品原价
    public String chb_cut;
    public String img_2;
    public String img_3;
    public int sort; //分类ID
    public String img_1;
    public String product_id; //商品ID
    public String ingredients; //食材信息
    public String user_id; //用户ID
    public String user_cut;
    public String img_4;
    public String order_id; //	订单ID
    /**
     * Quantity as an int, unlike the string num field in Product.
     */
    public int num; //购买商品数量
    /**
     * An int here, while DishInfo keeps dish_discount as a string.
     */
    public int discount;
    public String create_time;
    public String story;

    public int product_type;
    public int state;
}
