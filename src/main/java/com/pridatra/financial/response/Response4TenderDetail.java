/*
 * Adds to the base error code and message a public data field holding a Bean4TenderDetail;
 * toString shows data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4TenderDetail;

public class Response4TenderDetail extends BaseResponseModel {

	public Bean4TenderDetail data;

	@Override
    public String toString() {
        return "Response4UserInfo [data=" + data + "]";
    }

}
