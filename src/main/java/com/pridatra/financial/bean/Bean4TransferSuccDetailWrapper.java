/*
 * Groups a list of Bean4TransferSuccDetail entries with the page value as text; toString prints
 * both, each entry through its own toString.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;
import java.util.List;

public class Bean4TransferSuccDetailWrapper implements Serializable {
	public List<Bean4TransferSuccDetail> list;
	public String page;

	public Bean4TransferSuccDetailWrapper() {
	}

	@Override
	public String toString() {
		return "Bean4TransferSuccDetailWrapper [list=" + list + ", page=" + page
				+ "]";
	}

}
