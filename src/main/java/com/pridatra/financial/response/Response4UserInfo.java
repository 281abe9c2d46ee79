/*
 * Adds to the base error code and message a public Bean4UserInfo data field; toString shows data
 * alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4UserInfo;

public class Response4UserInfo extends BaseResponseModel {

	public Bean4UserInfo data;

	@Override
    public String toString() {
        return "Response4UserInfo [data=" + data + "]";
    }

}
