/*
 * Serializable holder for one shop entry with its list of items waiting for a comment; the list
 * holds CommentMyDish entries.
 */
package org.zalbevik.chihuobang.module_data.client;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentMy implements Serializable {

    private static final long serialVersionUID = 1794559307338480111L;

    public String id;

    public int ding_element;

    public String shop_name;

    public String shop_img;

    public int shop_service;

    //待点评商品
    public ArrayList<CommentMyDish> commentWaitDishLists;
}
