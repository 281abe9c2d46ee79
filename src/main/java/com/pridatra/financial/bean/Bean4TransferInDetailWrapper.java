/*
 * Pairs one page of Bean4TransferInDetail entries with the page value as text; toString prints the
 * list through each entry's own toString.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;
import java.util.List;

public class Bean4TransferInDetailWrapper implements Serializable {
	public List<Bean4TransferInDetail> list;
	public String page;

	public Bean4TransferInDetailWrapper() {
	}

	@Override
	public String toString() {
		return "Bean4TransferInDetailWrapper [list=" + list + ", page=" + page
				+ "]";
	}

}
