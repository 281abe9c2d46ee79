package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * An HTML page from the payment gateway (the data of Response4HtmlStr).
 */
public class Bean4Recharge implements Serializable {
    public String html;
}
