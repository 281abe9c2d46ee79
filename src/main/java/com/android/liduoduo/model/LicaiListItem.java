/*
 * Serializable list entry whose fields are all strings, with helpers that derive a progress
 * percentage and map the status code to display resources. All three status mappings group the
 * codes the same way: -1, 3 and 13 form one group, 2 and 12 another, and 0 and 1 a third.
 * getStateIfHui returns true for exactly the first group.
 */
package com.android.liduoduo.model;

import com.android.xiongmaojinfu.R;

import java.io.Serializable;

public class LicaiListItem implements Serializable {

	public String createtime;
	public String earnings;
	public String updatetime;
	public String bank_name;
	public String pace;
	public String amount_done;
	public String id;
	public String interesttype;
	public String mobile;
	public String total;
	public String type;
	public String order_id;
	public String uid;
	public String rate;
	public String status;
	public String bank_id;
	public String month;
	public String price;
	public String cycle;

	public LicaiListItem() {
	}
	
	/**
	 * Thousands commas are stripped before parsing, so amount_done "1,500" over total "3,000"
	 * returns "50.0". The value is not rounded. A total of 0 gives Infinity or NaN instead of an
	 * exception, while non-numeric text makes parseDouble throw.
	 */
	public String getJd(){
		double t = (Double.parseDouble(amount_done.replaceAll(",", "")) / Double.parseDouble(total.replaceAll(",", "")) * 100);		
		return t+"";
	}

	/**
	 * status must be non-null, since equals is called on it directly.
	 */
	public boolean getStateIfHui() {
		if (this.status.equals("-1") || this.status.equals("3")
				|| this.status.equals("13")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns a color resource id; any code outside the listed ones gets the same color as 0 and
	 * 1.
	 */
	public int getStatusTimeLineValue(){
		if (this.status.equals("-1")) {
			return R.color.jiekuan_bg_color;
		} else if (this.status.equals("0")) {
			return R.color.touzi_bg_color;
		} else if (this.status.equals("1")) {
			return R.color.touzi_bg_color;
		} else if (this.status.equals("2")) {
			return R.color.huikuan_bg_color;
		} else if (this.status.equals("3")) {
			return R.color.jiekuan_bg_color;
		}else if(this.status.equals("12")){
			return R.color.huikuan_bg_color;
		}else if(this.status.equals("13")){
			return R.color.jiekuan_bg_color;
		}else {
			return R.color.touzi_bg_color;
		}
	}

	/**
	 * Uses the same grouping as getStatusTimeLineValue but returns a drawable shape resource;
	 * unknown codes get the shape used for 0 and 1.
	 */
	public int getStatusTimeValue(){
		if (this.status.equals("-1")) {
			return R.drawable.ldd_jiesuan_tv_shape_style;
		} else if (this.status.equals("0")) {
			return R.drawable.ldd_touzi_tv_shape_style;
		} else if (this.status.equals("1")) {
			return R.drawable.ldd_touzi_tv_shape_style;
		} else if (this.status.equals("2")) {
			return R.drawable.ldd_huikuan_tv_shape_style;
		} else if (this.status.equals("3")) {
			return R.drawable.ldd_jiesuan_tv_shape_style;
		}else if(this.status.equals("12")){
			return R.drawable.ldd_huikuan_tv_shape_style;
		}else if(this.status.equals("13")){
			return R.drawable.ldd_jiesuan_tv_shape_style;
		}else {
			return R.drawable.ldd_touzi_tv_shape_style;
		}
	}
	
	/**
	 * Unlike the two methods above, an unknown code here gets the icon of the 2/12 group, not that
	 * of the 0/1 group.
	 */
	public int getStatusValue(){
		if (this.status.equals("-1")) {
			return R.drawable.jiekuanzhong_icon;
		} else if (this.status.equals("0")) {
			return R.drawable.touzizhong_icon;
		} else if (this.status.equals("1")) {
			return R.drawable.touzizhong_icon;
		} else if (this.status.equals("2")) {
			return R.drawable.huikuanzhong_icon;
		} else if (this.status.equals("3")) {
			return R.drawable.jiekuanzhong_icon;
		}else if(this.status.equals("12")){
			return R.drawable.huikuanzhong_icon;
		}else if(this.status.equals("13")){
			return R.drawable.jiekuanzhong_icon;
		}else {
			return R.drawable.huikuanzhong_icon;
		}
	}

}
