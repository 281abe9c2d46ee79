package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * The reward of a daily check-in.
 */
public class Bean4Punch implements Serializable {
    public String amount;
}
