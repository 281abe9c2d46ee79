/*
 * Holds one transfer record of id, request number, amount, comment and creation time as raw
 * strings, the same fields as Bean4TransferInDetail in another order.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;

public class Bean4TransferMark implements Serializable {
	public String id;
	public String request_no;
	public String amount;
	public String comment;
	public String create_time;

	public Bean4TransferMark() {
	}

	@Override
	public String toString() {
		return "Bean4TransferMark [id=" + id + ", request_no=" + request_no
				+ ", amount=" + amount + ", comment=" + comment
				+ ", create_time=" + create_time + "]";
	}

}
