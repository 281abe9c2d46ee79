package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * A red bag; product_period "0" = any term, expire_date "0000-00-00" = never expires.
 */
public class Bean4Redbag implements Serializable {
    public String id;
    public String amount;
    public String limit;
    public String product_period;
    public String expire_date;
}
