package com.pridatra.financial.bean;

/**
 * One page of an earnings pager: a title and an amount.
 */
public class Bean4Earn {
    public String title;
    public String money;

    public Bean4Earn() {
    }
}
