/*
 * Adds to the base error code and message a public data field holding a
 * Bean4TransferSuccDetailWrapper; toString shows data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4TransferSuccDetailWrapper;

public class Response4TransferSuccDetail extends BaseResponseModel {
	public Bean4TransferSuccDetailWrapper data;

	@Override
	public String toString() {
		return "Response4TransferSuccDetail [data=" + data + "]";
	}
}
