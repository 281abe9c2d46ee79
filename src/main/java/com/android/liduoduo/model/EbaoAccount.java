/*
 * Serializable account snapshot whose total, available, frozen, principal and interest amounts are
 * held as public strings.
 */
package com.android.liduoduo.model;

import java.io.Serializable;

public class EbaoAccount implements Serializable {

	private static final long serialVersionUID = 1L;
	public String create_time;
	public String available;
	public String platform_no;
	public String total;
	public String freeze;
	public String collectprincipal;
	public String id;
	public String principal;
	public String interest;
	public String uid;
	public String collectinterest;

	public EbaoAccount() {
	}

}
