/*
 * Adds a public Bean4UserInfo data field to the base fields; its toString prints only err_code and
 * msg.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4UserInfo;

public class Response4Login extends BaseResponseModel {
	public Bean4UserInfo data;

	@Override
	public String toString() {
		return "Response4Login [err_code=" + err_code + ", msg=" + msg + "]";
	}

}
