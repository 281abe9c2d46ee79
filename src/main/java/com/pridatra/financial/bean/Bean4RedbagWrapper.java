package com.pridatra.financial.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of red bags, with the rule and help pages.
 */
public class Bean4RedbagWrapper implements Serializable {
    public List<Bean4Redbag> list;
    public String use_rule;
    public String help_url;
}
