/*
 * Holds one news record as Java-serializable public fields. hits, sort, is_del and admin are ints,
 * and all other fields are strings.
 */
package org.zalbevik.chihuobang.client;

import java.io.Serializable;

public class NewsInfo implements Serializable {
	private static final long serialVersionUID = 312682756507313371L;
	
	public String id;
	public String title;
	public String img;
	public String description;
	public String content;
	public String keywords;
	public String category;
	public int hits;
	public int sort;
	public int is_del;
	public int admin;
	public String city;
	public String create_time;
}
