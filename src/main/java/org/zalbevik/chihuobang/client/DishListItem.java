package org.zalbevik.chihuobang.client;

/**
 * Dish list entry; prices and cuts are kept as strings, not numbers.
 */
public class DishListItem {

	public String id;            // 菜谱id
	public String shop_dish_id;   //商户上传的菜谱id
	public String sort;          // 分类TAG
	public String sortname;      //菜谱分类名称
	public String name;          //菜谱名称
	public String story;        //菜谱故事
	public String price;        // 菜谱价格
	public String shopcut;       // 店家赠送分成
	public String chbcut;         //吃货帮分成
	public String usercut;         //用户上传分成
	public String discount;         // 用户折扣
	public String img1;
	public String img2;
	public String img3;
	public String img4;
    public String process;       // 做法
    public String ingredients;   //配料
    public String sort_name;    // 活动分类
    
    public String nickname;      //用户上传者
    public String head_img;
	
}
