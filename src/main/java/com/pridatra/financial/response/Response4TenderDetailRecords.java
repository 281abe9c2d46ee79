/*
 * Adds to the base error code and message a public data field holding a Bean4BuyRecordWrapper;
 * toString shows data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4BuyRecordWrapper;

public class Response4TenderDetailRecords extends BaseResponseModel {
	public Bean4BuyRecordWrapper data;

	@Override
	public String toString() {
		return "Response4TransferInDetail [data=" + data + "]";
	}

}
