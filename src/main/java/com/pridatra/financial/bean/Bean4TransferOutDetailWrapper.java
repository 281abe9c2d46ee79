/*
 * Wraps a list of Bean4TransferOutDetail entries with the page value as text; nothing here checks
 * the page against the list size.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;
import java.util.List;

public class Bean4TransferOutDetailWrapper implements Serializable {
	public List<Bean4TransferOutDetail> list;
	public String page;

	public Bean4TransferOutDetailWrapper() {
	}

	@Override
	public String toString() {
		return "Bean4TransferOutDetailWrapper [list=" + list + ", page=" + page
				+ "]";
	}

}
