package org.zalbevik.chihuobang.module_data.client;

import java.util.List;

/**
 * Amounts and flags are strings; products may be null if absent.
 */
public class Order {
    public String id;
    public String shop_id;	 //店铺ID
    public String shop_name;	//店铺名称
    public String product_type; //商品类型
    public String order_id; //订单号
    public String is_delivery; //是否支持配送
    public String remark; //备注
    public String linkman; //联系人：
    public String contact; //联系电话：
    public String address; //联系地址；
    public String money; //金额
    public List<Product> products; //商品列表
}
