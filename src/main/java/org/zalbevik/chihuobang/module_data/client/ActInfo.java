/*
 * Serializable data holder whose public fields are filled from server data and passed between
 * screens. Ids, counts and flags are ints; times, price and phone are kept as strings. The fixed
 * serialVersionUID keeps stored or passed instances readable while the field set stays the same.
 */
package org.zalbevik.chihuobang.module_data.client;

import java.io.Serializable;

public class ActInfo implements Serializable{

    private static final long serialVersionUID = 5678203573491721345L;

    public int id;

    public int shop_id;

    public String title;

    public String intro;

    public int max_num;

    public String compere;

    public String tag;

    public String address;

    public String contact;

    public String phone;

    public String price;

    public String start_time;

    public String end_time;

    public String reg_time;

    public String create_time;

    public int state;

    public int is_del;

    public String img;

    public String flow;
}
