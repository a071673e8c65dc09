/*
 * Plain holder for one of the user's own products; every field is a string except the int state.
 */
package org.zalbevik.chihuobang.module_data.client;

public class DishMy {
    public String id;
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
    public String select_num;
    public int state;
    public String create_time;
    public String sortname;
    public String chbcut;
}
