/*
 * A plain Serializable holder with three strings for one row of points history.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * One points record.
 */
public class Bean4IntegralRow implements Serializable {
    public String action;
    public String integral;
    public String create_date;
}
