/*
 * Adds to the base error code and message a public data field holding a Bean4Account; toString
 * shows data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4Account;

public class Response4Account extends BaseResponseModel {

	public Bean4Account data;

	@Override
    public String toString() {
        return "Response4UserInfo [data=" + data + "]";
    }

}
