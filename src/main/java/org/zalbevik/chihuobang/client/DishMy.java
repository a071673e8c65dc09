package org.zalbevik.chihuobang.client;

/**
 * Dish uploaded by the current user, with its selection count and shelf state.
 */
public class DishMy {
     public String id;   // 菜谱id
     public String name;   //菜谱名称
     public String story;      //故事简介
     public String price;      // 价格
     public String shopcut;    //商户分成
     public String usercut;    // 用户上传分成
     public String chbcut;     // 吃货帮分成
     public int state;          // 菜谱的状态 (是否上架)，1：上架；0：未上架
     public String discount;    //用户折扣
     public String ingredients;   //原料
     public String process;   //做法
     public String img1;
     public String img2;
     public String img3;
     public String img4;
     public String sort;     //菜谱的类别id
     public String sortname;   //菜谱的类别名称
     public String select_num;   // 被选中的次数
     public String create_time;
}
