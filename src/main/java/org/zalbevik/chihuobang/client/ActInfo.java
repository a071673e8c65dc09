/*
 * Holds one record as public, Java-serializable fields with no behavior. Times, text and price are
 * kept as strings, while id, shop_id, max_num, state and is_del are plain ints.
 */
package org.zalbevik.chihuobang.client;

import java.io.Serializable;

public class ActInfo implements Serializable{
	
	/**
	 * A fixed value, so serialized forms are checked against this number rather than one computed
	 * from the class.
	 */
	private static final long serialVersionUID = 5678203573491721345L;	

	public int id;
	public int shop_id;
	public String title;
	public String intro;
	public String compere;
	public String contact;
	public String phone;
	public int max_num;
	public String start_time;
	public String end_time;
	public String reg_time;
	public String address;
	public String flow;
	public String img;
	public String tag;
	public String price;
	public int state;
	public int is_del;
	public String create_time;
}
