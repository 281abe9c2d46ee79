/*
 * Adds to the base error code and message a public data field holding a list of Bean4CheckItem
 * entries; toString shows the list alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4CheckItem;

import java.util.List;

public class Response4TenderCheckList extends BaseResponseModel {

	public List<Bean4CheckItem> data;

	@Override
    public String toString() {
        return "Response4UserInfo [data=" + data + "]";
    }

}
