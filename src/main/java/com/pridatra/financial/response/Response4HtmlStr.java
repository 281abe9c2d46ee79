/*
 * Adds to the base error code and message a public Bean4Recharge data field; toString shows data
 * alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4Recharge;

public class Response4HtmlStr extends BaseResponseModel {
	public Bean4Recharge data;

	@Override
	public String toString() {
		return "Response4Recharge [data=" + data + "]";
	}

}
