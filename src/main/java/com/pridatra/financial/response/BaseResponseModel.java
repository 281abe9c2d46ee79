/*
 * Serializable base model carrying a public numeric error code and message, printed together by
 * toString.
 */
package com.pridatra.financial.response;

import java.io.Serializable;

public class BaseResponseModel implements Serializable{
	public int err_code;
	public String msg;

	@Override
	public String toString() {
		return "BaseResponseModel [err_code=" + err_code + ", msg=" + msg + "]";
	}

}
