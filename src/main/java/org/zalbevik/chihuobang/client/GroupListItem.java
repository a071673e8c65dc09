package org.zalbevik.chihuobang.client;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat group entry, persisted as a JSON string through toString and restore.
 */
public class GroupListItem implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public int id;
	
	public String city_id;
	
	public int tag;
	
	public String groupname;
	
	public String desc;
	
	public String owner;
	
	public String hx_id;
	
	public String head_img;
	
	public String sort;
	
	public String create_time;
	
	public GroupListItem() {
	}
	
	/**
	 * A string key that toString left out, for a null field, reads back as null. A missing number
	 * or bad JSON stops parsing at that point, so fields after it keep their defaults and a partly
	 * filled object comes back instead of null.
	 */
	public static GroupListItem restore(String data) {
		GroupListItem gli = new GroupListItem();
		try {
			 JSONObject json = new JSONObject(data);
			 gli.id = json.getInt("id");
			 gli.city_id = json.optString("city_id", null);
			 gli.tag = json.getInt("tag");
			 gli.groupname = json.optString("groupname", null);
			 gli.desc = json.optString("desc", null);
			 gli.owner = json.optString("owner", null);
			 gli.hx_id = json.optString("hx_id", null);
			 gli.head_img = json.optString("head_img", null);
			 gli.sort = json.optString("sort", null);
			 gli.create_time = json.optString("create_time", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gli;
	}
	
	/**
	 * The JSON written here is what restore reads back, so key names in both methods must stay
	 * identical.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("city_id", city_id);
			json.put("tag", tag);
			json.put("groupname", groupname);
			json.put("desc", desc);
			json.put("owner", owner);
			json.put("hx_id", hx_id);
			json.put("head_img", head_img);
			json.put("sort", sort);
			json.put("create_time", create_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
