package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * The gateway HTML page of a transfer into the current deposit.
 */
public class Bean4ChangeInto implements Serializable {
    public String html;
}
