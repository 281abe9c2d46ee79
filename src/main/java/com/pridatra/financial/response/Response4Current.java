/*
 * Adds to the base error code and message a public data field holding a Bean4Current; toString
 * shows data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4Current;

public class Response4Current extends BaseResponseModel {

	public Bean4Current data;

	@Override
	public String toString() {
		return "Response4CurrentTransfer [data=" + data + "]";
	}
}
