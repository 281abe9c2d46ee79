/*
 * Adds to the base error code and message a public data field holding a Bean4ChangeInto; toString
 * shows data alone.
 */
package com.pridatra.financial.response;

import com.pridatra.financial.bean.Bean4ChangeInto;

public class Response4ChangeInto extends BaseResponseModel {
	public Bean4ChangeInto data;
	@Override
	public String toString() {
		return "Response4ChangeIntoTransfer [data=" + data + "]";
	}
}
