/*
 * Adds to the base error code and message a public Bean4PlanDetail data field; toString shows data
 * alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4PlanDetail;

public class Response4PlanDetail  extends BaseResponseModel {
	public Bean4PlanDetail data;

	@Override
    public String toString() {
        return "Response4UserInfo [data=" + data + "]";
    }
}
