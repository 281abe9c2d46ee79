package com.pridatra.financial.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a tender's buy records.
 */
public class Bean4BuyRecordWrapper implements Serializable {
    public List<Bean4TenderDetailRecord> list;
}
