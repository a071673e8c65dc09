package org.zalbevik.chihuobang.module_data.client;

import java.io.Serializable;

/**
 * Serializable article record with text fields plus int sort, hit count, admin and is_del values
 * that default to 0.
 */
public class NewsInfo implements Serializable {

    private static final long serialVersionUID = 312682756507313371L;

    public String id;
    public int admin;
    public String category;
    public String city;
    public String title;
    public String keywords;
    public String description;
    public String img;
    public int sort;
    public int hits;
    public String create_time;
    public int is_del;
    public String content;
}
