/*
 * Holds the signed-in user's profile, verification flags and session values as public strings.
 * FragmentAboutMe reads nickname for its name label and is_id_card, where only "0" sends the
 * recharge and withdraw taps to account opening and any other value lets them through.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * toString leaves out userPass but still prints token, sign_pass, id_card and mobile.
 * userPass is transient, so the stored user (JSON in the preferences) never holds the password.
 */
public class Bean4UserInfo implements Serializable {
	public String id;
	public String mobile;
	public String realname;
	/**
	 * A null nickname reaches setText as it is, so the name label shows empty text rather than the
	 * not-logged-in text.
	 */
	public String nickname;
	public String id_card;
	// 0 未开户 1已开户
	public String is_id_card;
	public String is_mobile;
	public String is_register;
	public String is_auto_trans;
	public String inkey;
	public String is_agent;
	public String create_time;
	public String last_login_time;
	public String photo_path;
	public String token;
	public String sign_pass;
	public String help_url;
	public String give_score;
	public String join_us;
	
	
	/**
	 * userName and phone sit apart from the server fields; unlike userPass they are not transient,
	 * so they are kept when the object is serialized.
	 */
	public String userName;
	public transient String userPass;
	public String phone;

	public Bean4UserInfo() {
	}

	@Override
	public String toString() {
		return "Bean4UserInfo [id=" + id + ", mobile=" + mobile + ", realname="
				+ realname + ", nickname=" + nickname + ", id_card=" + id_card
				+ ", is_id_card=" + is_id_card + ", is_mobile=" + is_mobile
				+ ", is_register=" + is_register + ", is_auto_trans="
				+ is_auto_trans + ", inkey=" + inkey + ", is_agent=" + is_agent
				+ ", create_time=" + create_time + ", last_login_time="
				+ last_login_time + ", photo_path=" + photo_path + ", token="
				+ token + ", sign_pass=" + sign_pass + ", help_url=" + help_url
				+ ", give_score=" + give_score + ", join_us=" + join_us
				+ ", userName=" + userName + ", phone=" + phone + "]";
	}

}
