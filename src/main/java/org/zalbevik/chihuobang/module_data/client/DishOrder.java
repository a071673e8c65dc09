/*
 * Serializable order header that carries its line items in orderDetailLists, so one object holds a
 * whole order.
 */
package org.zalbevik.chihuobang.module_data.client;

import java.io.Serializable;
import java.util.ArrayList;

public class DishOrder implements Serializable {
    private static final long serialVersionUID = -3884674684886562717L;

    public String id_order; //订单号
    public String shop_id; //商铺id
    public String shop_name; //店铺名称
    public String code;
    public String create_time_order; //创建时间
    public String money; //订单总价
    public int state_order; //订单状态
    /**
     * Holds OrderDetail entries; it is null until assigned.
     */
    public ArrayList<OrderDetail> orderDetailLists;
}
