/*
 * Adds to the base error code and message a public data field holding a Bean4TransferMarkWrapper;
 * toString shows data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4TransferMarkWrapper;

public class Response4TransferMark extends BaseResponseModel {

	public Bean4TransferMarkWrapper data;

	@Override
    public String toString() {
        return "Response4UserInfo [data=" + data + "]";
    }

}
