/*
 * Plain holder of coupon fields as public strings, including limit and amount values and a begin
 * and end date.
 */
package com.android.liduoduo.model;

public class CouponsItem {

	public String limit_amount;
	public String activity_record_id;
	public String activity_id;
	public String id;
	public String name;
	public String begin_date;
	public String end_date;
	public String amount;
	public String device_type;

	public CouponsItem() {
	}

}
