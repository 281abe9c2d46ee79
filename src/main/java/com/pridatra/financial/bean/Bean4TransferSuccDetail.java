/*
 * Holds one completed transfer's id, amount, rate, interest and interest date as unparsed strings,
 * so any arithmetic on rate or interest has to parse them first.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;

public class Bean4TransferSuccDetail implements Serializable {
	public String id;
	public String amount;
	public String rate;
	public String interest;
	public String interest_date;

	public Bean4TransferSuccDetail() {
	}

	@Override
	public String toString() {
		return "Bean4TransferSuccDetail [id=" + id + ", amount=" + amount
				+ ", rate=" + rate + ", interest=" + interest
				+ ", interest_date=" + interest_date + "]";
	}

}
