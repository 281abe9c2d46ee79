package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * The current deposit: its tender, the user's account in it, and the more-income page.
 */
public class Bean4Current implements Serializable {
    public Tender4Current tender;
    public Account account;
    public String cheat_url;

    public static class Account implements Serializable {
        public String yesterday_interest;
        public String principal;
        public String interest;
    }
}
