/*
 * Serializable holder of a bound bank card's fields, all kept as public strings. toString prints
 * the user, bank, card, address, identity and contact fields, but leaves out user_bank_id and
 * defaults.
 */
package com.android.liduoduo.model;

import java.io.Serializable;

public class BindBankModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public String bank_name;
	public String bank_code;
	public String card_no;
	public String bank_address;
	public String id_card;
	public String real_name;
	public String mobile;
	public String user_bank_id;
	public String defaults;
	public String user_id;

	@Override
	public String toString() {
		return "BindBankModel [ user_id=" + user_id + "bank_name:" + bank_name
				+ ", bank_code=" + bank_code + ", card_no=" + card_no
				+ ", bank_address=" + bank_address + ", id_card=" + id_card
				+ ", real_name=" + real_name + ", mobile=" + mobile + "]";
	}

}
