/*
 * Carries a shop's certification record and round-trips it through a JSON string. toString writes
 * each field under its own name, and restore reads the fields back by the same keys. Only
 * certification_state is required when reading, since it uses getInt.
 */
package org.zalbevik.chihuobang.client;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCertificationInfo {

	public String shop_id;
	public String shop_full_name;
	public String shop_expiry_date;
	public String operator_name;
	public String license;
	public String other;
	public int certification_state;
	public String create_time;

	/**
	 * A string key that toString left out, for a null field, reads back as null. A parse failure
	 * is only printed, and an object filled up to the bad key is returned.
	 */
	public static ShopCertificationInfo restore(String data) {
		ShopCertificationInfo info = new ShopCertificationInfo();
		try {
			 // Malformed text throws here, so every field keeps its default: strings stay null and
			 // the state stays 0.
			 JSONObject json = new JSONObject(data);			 
			 
			 info.shop_id = json.optString("shop_id", null);
			 info.shop_full_name = json.optString("shop_full_name", null);
			 info.shop_expiry_date = json.optString("shop_expiry_date", null);
			 info.operator_name = json.optString("operator_name", null);
			 info.license = json.optString("license", null);
			 info.other = json.optString("other", null);
			 // getInt accepts a number or a numeric string. A missing or non-numeric value throws,
			 // which leaves create_time null.
			 info.certification_state =json.getInt("certification_state");
			 info.create_time = json.optString("create_time", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			 // JSONObject.put with a null value removes the key, which is why null fields are
			 // absent from the text.
			 json.put("shop_id", shop_id);	
			 json.put("shop_full_name", shop_full_name);
			 json.put("shop_expiry_date", shop_expiry_date);
			 json.put("operator_name", operator_name);
			 json.put("license", license);
			 json.put("other", other);
			 // Written as a number, so restore's getInt reads it back unchanged; a new object
			 // writes 0.
			 json.put("certification_state", certification_state);
			 json.put("create_time", create_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
