/*
 * Adds to the base error code and message a public Bean4PlansWrapper data field; toString shows
 * data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4PlansWrapper;

public class Response4Plans extends BaseResponseModel {

	public Bean4PlansWrapper data;

	@Override
    public String toString() {
        return "Response4UserInfo [data=" + data + "]";
    }

}
