/*
 * Holds one transfer-out entry of id, amount and repayment date as strings, grouped into pages by
 * Bean4TransferOutDetailWrapper.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;

public class Bean4TransferOutDetail implements Serializable {
	public String id;
	public String amount;
	public String repayment_date;

	public Bean4TransferOutDetail() {
	}

	@Override
	public String toString() {
		return "Bean4TransferOutDetail [id=" + id + ", amount=" + amount
				+ ", repayment_date=" + repayment_date + "]";
	}

}
