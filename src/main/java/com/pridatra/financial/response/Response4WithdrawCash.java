/*
 * Adds to the base error code and message a public data field holding a Bean4WithdrawCash;
 * toString shows data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4WithdrawCash;

public class Response4WithdrawCash extends BaseResponseModel {

	public Bean4WithdrawCash data;

	@Override
	public String toString() {
		return "Response4WithdrawCashTransfer [data=" + data + "]";
	}
}
