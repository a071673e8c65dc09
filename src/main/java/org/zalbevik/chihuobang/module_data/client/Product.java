/*
 * Plain holder for one product line; every field, including num, is a string.
 */
package org.zalbevik.chihuobang.module_data.client;

public class Product {
    public String id;
    public String product_type; //商品类型
    public String product_id; //商品ID
    public String product_name;
    public String num; //数量
    public String img_1; //图片
    public String name; //商品名称
}
