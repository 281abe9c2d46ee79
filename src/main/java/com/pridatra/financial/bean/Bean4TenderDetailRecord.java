/*
 * Carries one record row of amount, creation time and mobile number as raw strings; toString
 * prints all three.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;

public class Bean4TenderDetailRecord implements Serializable {
	public String amount;
	public String create_time;
	public String mobile;
	
	
	public Bean4TenderDetailRecord() {
	}

	@Override
	public String toString() {
		return "Bean4TenderDetailRecord [amount=" + amount + ", create_time="
				+ create_time + ", mobile=" + mobile + "]";
	}

}
