/*
 * Plain holder for one product listed under a shop; all fields are strings.
 */
package org.zalbevik.chihuobang.module_data.client;

public class DishByShop {
    //主键ID
    public String id;
    //商品ID
    public String shop_dish_id;
    //商品名称
    public String name;
    //商品价格
    public String price;
    //商品图片
    public String img_1;
    public String sortname;
}
