package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * A fixed-term tender; status "0" buyable, "1" 回款中, "2" 已结清, "3" 已满额; progress in percent.
 */
public class Bean4Tender implements Serializable {
    public String id;
    public String name;
    public String rate;
    public String month;
    public String initial;
    public String limit_amount;
    public String remain_amount;
    public String status;
    public String help_url;
    public float progress;
}
