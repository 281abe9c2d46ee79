/*
 * Holds detail totals as strings together with an untyped list of per-entry data.
 */
package com.android.liduoduo.model;

import java.util.List;

public class LicaiDetailModel {
	public String collectinterest;
	public List dataModelList;
	public String interest_type;
	public String interest;
	public String now_date;

	public LicaiDetailModel() {
	}

}
