/*
 * Plain public fields for one dish listing, all of them strings.
 */
package org.zalbevik.chihuobang.client;

public class DishByShop {

	public String id;
	public String shop_dish_id;
	public String sortname;
	public String name;
	public String price;
	public String img_1;
}
