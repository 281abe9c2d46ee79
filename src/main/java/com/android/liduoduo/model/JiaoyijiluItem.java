/*
 * Transaction record with public string fields; its type code selects both a display label and a
 * color resource.
 */
package com.android.liduoduo.model;

import com.android.xiongmaojinfu.R;

public class JiaoyijiluItem {
	
	public String id;
	public String type;
	public String money;
	public String order_id;
	public String create_time;
	public String update_time;
	public String comment;
	
	/**
	 * Maps the type code to a label. An unknown code gives the empty string, and code 13 gives a
	 * label without the trailing colon the others have. For example, type "22" falls into the
	 * 21/22/23 branch. type must be non-null, since equals is called on it.
	 */
	public String getTypeValue(){
		String type1 ="";
		if(type.equals("11")){
			type1 = "充值：";
		}else if(type.equals("21")||type.equals("22")||type.equals("23")){
			type1 = "提现：";
		}else if(type.equals("31")){
			type1 = "投标：";
		}else if(type.equals("32")||type.equals("33")){
			type1 = "交易：";
		}else if(type.equals("41")){
			type1 = "收益：";
		}else if(type.equals("51")){
			type1 = "本金：";
		}else if(type.equals("61")){
			type1 = "红包：";
		}else if(type.equals("71")){
			type1 = "好友：";
		}else if(type.equals("13")){
			type1 = "充值";
		}
		return type1;
	}
	
	/**
	 * Returns a color resource id, not a color value. Codes 22 and 33 get red, and the listed
	 * green codes get green. Every other code, unknown ones included, gets blue.
	 */
	public int getTypeValueColor(){
		if(type.equals("11")||type.equals("23")||type.equals("32")||type.equals("41")||type.equals("51")||type.equals("61")||type.equals("71")){
			return R.color.licai_jilu_green_color;
		}else if(type.equals("22")||type.equals("33")){
			return R.color.licai_jilu_red_color;
		}else if(type.equals("21")){
			return R.color.licai_jilu_blue_color;
		}else if(type.equals("31")){
			return R.color.licai_jilu_blue_color;
		}else{
			return R.color.licai_jilu_blue_color;
		}
	}

}
