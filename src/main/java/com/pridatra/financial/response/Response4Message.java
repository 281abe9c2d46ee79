/*
 * Adds to the base error code and message a public data field holding a Bean4MessageWrapper;
 * toString shows data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4MessageWrapper;

public class Response4Message extends BaseResponseModel {

	public Bean4MessageWrapper data;

	@Override
    public String toString() {
        return "Response4UserInfo [data=" + data + "]";
    }

}
