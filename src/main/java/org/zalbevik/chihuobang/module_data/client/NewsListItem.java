package org.zalbevik.chihuobang.module_data.client;

/**
 * List entry: all fields are strings as received.
 */
public class NewsListItem {
    //资讯id
    public String id;
    //资讯标题
    public String title;
    //资讯描述
    public String description;
    //资讯图片
    public String img;
    //分类名称
    public String category_name;
    //城市名称
    public String city_name;
    //文章时间
    public String create_time;

}
