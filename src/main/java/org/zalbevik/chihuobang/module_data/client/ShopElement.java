/*
 * Serializable image entry of a shop; every field, including is_del, is a string.
 */
package org.zalbevik.chihuobang.module_data.client;

import java.io.Serializable;

public class ShopElement implements Serializable{

    private static final long serialVersionUID = 3931867985928349527L;
    public String id; // 主键id
    public String shop_id; // 店铺id
    public String img_url; // 图片地址
    public String create_time; // 创建时间
    public String is_del; // 是否删除
    public String sort;
}
