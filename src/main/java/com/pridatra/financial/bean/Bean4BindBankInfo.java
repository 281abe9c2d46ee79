package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * The bound bank card; card_no is its tail.
 */
public class Bean4BindBankInfo implements Serializable {
    public String bank_name;
    public String card_no;
    public String mobile;
}
