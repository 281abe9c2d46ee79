/*
 * Adds to the base error code and message a public Bean4IntegralWrapper data field; toString shows
 * data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4IntegralWrapper;

public class Response4MyIntegral extends BaseResponseModel {

	public Bean4IntegralWrapper data;

	@Override
	public String toString() {
		return "Response4MyIntegral [data=" + data + "]";
	}
}
