/*
 * Holds one transfer-in entry (id, amount, time, comment and request number) as unparsed strings;
 * Bean4TransferInDetailWrapper groups these into pages.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;

public class Bean4TransferInDetail implements Serializable {
	public String id;
	public String amount;
	public String create_time;
	public String comment;
	public String request_no;

	public Bean4TransferInDetail() {
	}

	@Override
	public String toString() {
		return "Bean4TransferInDetail [id=" + id + ", amount=" + amount
				+ ", create_time=" + create_time + ", comment=" + comment
				+ ", request_no=" + request_no + "]";
	}

}
