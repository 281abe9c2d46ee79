/*
 * Holds one tender's detail as public String fields: rates, amounts, month count, states, sale
 * window, progress, level and a protocol URL. Public fields and a no-arg constructor let it be
 * filled field by field, and every number and time stays text exactly as received.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;

public class Bean4TenderDetail implements Serializable {
	public String id;
	public String name;
	public String rate;
	/**
	 * plus_rate is kept beside rate as raw text; nothing here parses, adds or range-checks either
	 * value.
	 */
	public String plus_rate;
	public String total;
	public String amount_done;
	public String limit_amount;
	public String month;
	public String state;
	public String status;
	public String initial;
	public String description;
	public String check_data;
	public String sale_begin;
	public String protection;
	public String sale_end;
	public String interest_type;
	public String create_time;
	public String remain_amount;
	public String progress;
	public String level;
	public String protocol_url;
	
	
	public Bean4TenderDetail() {
	}

	/**
	 * Prints every field in declaration order except protocol_url, which never appears in the
	 * output.
	 */
	@Override
	public String toString() {
		return "Bean4TenderDetail [id=" + id + ", name=" + name + ", rate="
				+ rate + ", plus_rate=" + plus_rate + ", total="
				+ total + ", amount_done=" + amount_done
				+ ", limit_amount=" + limit_amount + ", month="
				+ month + ", state=" + state + ", status=" + status
				+ ", initial=" + initial + ", description=" + description
				+ ", check_data=" + check_data + ", sale_begin="
				+ sale_begin + ", protection=" + protection
				+ ", sale_end=" + sale_end + ", interest_type="
				+ interest_type + ", create_time=" + create_time
				+ ", remain_amount=" + remain_amount + ", progress="
				+ progress + ", level=" + level
				+ "]";
	}

}
