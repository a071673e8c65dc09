/*
 * Plain string fields for one shop element record, including is_del.
 */
package org.zalbevik.chihuobang.client;

public class ShopElement {
	public String id;
	public String shop_id;
	public String img_url;
	public String sort;
	public String create_time;
	public String is_del;
}
