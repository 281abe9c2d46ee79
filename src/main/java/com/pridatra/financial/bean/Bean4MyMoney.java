package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * The user's figures on the home tab.
 */
public class Bean4MyMoney implements Serializable {
    public String available;
    public String user_collect_principal;
    public String collect_interest;
    public String freeze;
}
