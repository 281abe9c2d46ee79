/*
 * Bundles a list of Bean4Tender entries, one separate new_tender, a Bean4MyMoney account, menu,
 * banner and plan lists, a message id and tips text into one object; toString nests the toString
 * of each part.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;
import java.util.List;

public class Model4FixDeposit implements Serializable {
	public List<Bean4Tender> tends;
	
	public Bean4Tender new_tender;
	public String message_id;
	public Bean4MyMoney account;
	public List<Bean4Menu> menu;
	public List<Bean4Banner> banners;
	public List<Bean4Plan> plan;
	public String tips;

	public Model4FixDeposit() {
	}

	@Override
	public String toString() {
		return "Model4FixDeposit [tends=" + tends + ", new_tender="
				+ new_tender + ", message_id=" + message_id + ", account="
				+ account + ", menu=" + menu + ", banners=" + banners
				+ ", plan=" + plan + ", tips=" + tips + "]";
	}

}
