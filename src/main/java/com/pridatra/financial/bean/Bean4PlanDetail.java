package com.pridatra.financial.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a plan's tenders.
 */
public class Bean4PlanDetail implements Serializable {
    public List<Bean4Tender> list;
}
