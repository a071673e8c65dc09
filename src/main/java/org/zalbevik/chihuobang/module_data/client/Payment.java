package org.zalbevik.chihuobang.module_data.client;

import java.util.List;

/**
 * Amount is a string; orders may be null if absent.
 */
public class Payment {
    public String status; //支付状态
    public String out_trade_no; //商户平台流水号
    public String callback; //第三方返回的流水号
    public String url; //跳转支付URL
    public String pay;
    public String param;
    public String money; //实付金额
    public String create_time; //创建时间
    public String update_time; //编辑时间
    public List<Order> orders; //订单列表
}
