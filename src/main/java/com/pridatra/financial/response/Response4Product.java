/*
 * Adds to the base error code and message a public Bean4ProductWrapper data field; toString shows
 * data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4ProductWrapper;

public class Response4Product extends BaseResponseModel {
	public Bean4ProductWrapper data;

	@Override
	public String toString() {
		return "Response4Product [data=" + data + "]";
	}
}
