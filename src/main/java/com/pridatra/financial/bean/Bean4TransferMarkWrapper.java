/*
 * Pairs a list of Bean4TransferMark entries with a page string; a null list prints as "null" in
 * toString.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;
import java.util.List;

public class Bean4TransferMarkWrapper implements Serializable {
	public List<Bean4TransferMark> list;
	public String page;

	public Bean4TransferMarkWrapper() {
	}

	@Override
	public String toString() {
		return "Bean4TransferMarkWrapper [list=" + list + ", page=" + page
				+ "]";
	}
	
}
