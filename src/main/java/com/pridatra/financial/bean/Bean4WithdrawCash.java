/*
 * Holds an html string and its request number for a withdrawal; toString prints the whole html.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;

public class Bean4WithdrawCash implements Serializable {
	public String html;
	public String request_no;

	public Bean4WithdrawCash() {
	}

	@Override
	public String toString() {
		return "Bean4WithdrawCash [html=" + html + ",request_no="+request_no+"]";
	}

}
