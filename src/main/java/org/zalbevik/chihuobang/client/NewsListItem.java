/*
 * Plain string fields for one news list entry, with the city and category names included.
 */
package org.zalbevik.chihuobang.client;

public class NewsListItem {
	public String id;
	public String title;
	public String img;
	public String description;
	public String create_time;
	public String city_name;
	public String category_name;

}
