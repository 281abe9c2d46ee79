/*
 * Holds one product's name, status, rate, amount, interest, creation time, month count and
 * interest date, all as unparsed strings, with a no-arg constructor and a toString that prints
 * every field.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;

public class Bean4product implements Serializable {
	public String product_name;
	public String status;
	public String rate;
	public String amount;
	public String interest;
	public String create_time;
	public String month;
	public String interest_date;

	public Bean4product() {
	}

	@Override
	public String toString() {
		return "Bean4product [product_name=" + product_name + ", status="
				+ status + ", rate=" + rate + ", amount=" + amount
				+ ", interest=" + interest + ", create_time=" + create_time
				+ ", month=" + month + ", interest_date=" + interest_date + "]";
	}

}
