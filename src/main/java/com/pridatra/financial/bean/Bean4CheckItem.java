package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * A file of a tender's checks.
 */
public class Bean4CheckItem implements Serializable {
    public String title;
    public String create_time;
}
