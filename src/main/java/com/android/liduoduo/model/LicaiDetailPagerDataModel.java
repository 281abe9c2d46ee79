/*
 * Per-entry data with date parts, amounts and state kept as strings. It can nest another instance
 * in detailModel, and hasDetalModel is false by default.
 */
package com.android.liduoduo.model;

public class LicaiDetailPagerDataModel {
	public String date;
	public String day;
	public String month;
	public String money;
	public String interest;
	public LicaiDetailPagerDataModel detailModel;
	public boolean hasDetalModel = false;
	public String type;
	public String state;
	public String year;

	public LicaiDetailPagerDataModel() {
	}

}
