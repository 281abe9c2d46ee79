/*
 * Adds to the base error code and message a public data field holding a
 * Bean4TransferInDetailWrapper; toString shows data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4TransferInDetailWrapper;

public class Response4TransferInDetail extends BaseResponseModel {
	public Bean4TransferInDetailWrapper data;

	@Override
	public String toString() {
		return "Response4TransferInDetail [data=" + data + "]";
	}

}
