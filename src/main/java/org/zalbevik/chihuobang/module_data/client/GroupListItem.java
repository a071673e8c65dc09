package org.zalbevik.chihuobang.module_data.client;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * Any JSON error is only printed, so a missing number returns a partially filled item rather
     * than throwing; fields after the failing key stay at defaults.
     */
    public static GroupListItem restore(String json) {
        GroupListItem item = new GroupListItem();
        try {
            JSONObject object = new JSONObject(json);
            // getInt throws when a key is absent, which ends parsing at that key; a string key
            // that toString left out, for a null field, reads back as null.
            item.id = object.getInt("id");
            item.city_id = object.optString("city_id", null);
            item.tag = object.getInt("tag");
            item.groupname = object.optString("groupname", null);
            item.desc = object.optString("desc", null);
            item.owner = object.optString("owner", null);
            item.hx_id = object.optString("hx_id", null);
            item.head_img = object.optString("head_img", null);
            item.sort = object.optString("sort", null);
            item.create_time = object.optString("create_time", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Writes the same keys restore reads, so restore(toString()) round-trips. A null string field
     * is omitted by JSONObject.put, and restore reads it back as null.
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("city_id", city_id);
            object.put("tag", tag);
            object.put("groupname", groupname);
            object.put("desc", desc);
            object.put("owner", owner);
            object.put("hx_id", hx_id);
            object.put("head_img", head_img);
            object.put("sort", sort);
            object.put("create_time", create_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
