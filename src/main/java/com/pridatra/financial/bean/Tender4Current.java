/*
 * Holds the rate, initial value, limit and remaining amount of a current tender as raw strings;
 * toString prints all four fields.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;

public class Tender4Current implements Serializable {
	public String rate;
	public String initial;
	public String limit_amount;
	public String remain_amount;
	
	
	public Tender4Current() {
	}

	@Override
	public String toString() {
		return "Tender4Current [rate=" + rate + ", initial=" + initial
				+ ", limit_amount=" + limit_amount + ", remain_amount="
				+ remain_amount + "]";
	}

}
