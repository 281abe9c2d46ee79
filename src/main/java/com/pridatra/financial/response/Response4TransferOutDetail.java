/*
 * Adds to the base error code and message a public data field holding a
 * Bean4TransferOutDetailWrapper; toString shows data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4TransferOutDetailWrapper;

public class Response4TransferOutDetail extends BaseResponseModel {
	public Bean4TransferOutDetailWrapper data;
	@Override
	public String toString() {
		return "Response4TransferOutDetail [data=" + data + "]";
	}

}
