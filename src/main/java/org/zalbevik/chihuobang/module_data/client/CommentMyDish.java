/*
 * Serializable holder for one product's review data: ids, texts and the user and shop comment
 * contents, with the ratings as ints.
 */
package org.zalbevik.chihuobang.module_data.client;

import java.io.Serializable;

public class CommentMyDish implements Serializable {

    private static final long serialVersionUID = 5138840220974415959L;

    //商品ID
    public String product_id;

    /**
     * An int despite the plural-looking name; used as it stands.
     */
    public int reviewArr;

    public String reviewTextArr;

    public String dish_taste;

    //商品名字
    public String name;

    public int user_review;

    //客户评论内容
    public String user_content;

    //客户评论内容
    public String user_contentArr;

    //商家评论内容
    public String shop_content;

    public String user_addtime;

    public String img_1;
}
