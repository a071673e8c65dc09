/*
 * Holds a user's profile as public fields. CHBDatabase reads and writes these fields column by
 * column to and from its tUser table, where login_phone is the primary key. Most values are
 * strings, balance included; id, audit_state and certification_state are ints.
 */
package org.zalbevik.chihuobang.module_data.client;

//****************************** 用户信息 *************************************

public class UserInfo {
	/**
	 * Serves as the tUser key, which is declared NOT NULL, so this field must be set before the
	 * object goes to updateUserInfo.
	 */
	public String login_phone;
	public int id;
	public String nickname;
	public String phone;
	public String email;
	public String head_img;
	public String birthday;
	public String sign;
	public String province;
	public String city;
	public String address;
	public String balance;
	public String true_name;
	public String alipay;
	public String card_front;
	public String card_back;
	public String sex;
	public String marriage;
	public String career;
	public String music;
	public String books;
	public String movie;
	public String game;
	public String sports;
	public String anime;
	public String food;
	public int audit_state;
	public int certification_state;
	public String audit_time;
	public String certification_time;
    public String create_time;

	/**
	 * Getters exist only for a few fields; code reads the other fields directly.
	 */
	public String getNickname() {
		return nickname;
	}

	public String getHead_img() {
		return head_img;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getSign() {
		return sign;
	}

	public String getSex() {
		return sex;
	}

	public String getCareer() {
		return career;
	}

	public String getFood() {
		return food;
	}

	public int getCertification_state() {
		return certification_state;
	}
}
