/*
 * Adds to the base error code and message a public data field holding a Bean4BindBankInfo;
 * toString shows data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4BindBankInfo;

public class Response4BindBankInfo extends BaseResponseModel {

	public Bean4BindBankInfo data;

	@Override
    public String toString() {
        return "Response4UserInfo [data=" + data + "]";
    }
}
