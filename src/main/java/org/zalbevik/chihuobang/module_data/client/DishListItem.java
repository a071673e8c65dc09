/*
 * Plain holder for one row of a product list; every field is a string, so prices and cuts need
 * parsing before use.
 */
package org.zalbevik.chihuobang.module_data.client;

public class DishListItem {
    public String id;
    public String shop_dish_id;
    public String sort;
    public String name;
    public String price;
    public String discount;
    public String process;
    public String shopcut;
    public String usercut;
    public String story;
    public String ingredients;
    public String img1;
    public String img2;
    public String img3;
    public String img4;
    public String sortname;
    public String head_img;
    public String chbcut;
    public String sort_name;
    public String nickname;
}
