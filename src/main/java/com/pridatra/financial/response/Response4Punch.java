/*
 * Adds to the base error code and message a public Bean4Punch data field; toString shows data
 * alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4Punch;

public class Response4Punch extends BaseResponseModel {

	public Bean4Punch data;

	@Override
	public String toString() {
		return "Response4CurrentTransfer [data=" + data + "]";
	}
}
