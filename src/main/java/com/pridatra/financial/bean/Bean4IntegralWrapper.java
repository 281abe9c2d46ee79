package com.pridatra.financial.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The points page: rules URL, rows and total.
 */
public class Bean4IntegralWrapper implements Serializable {
    public String desc_url;
    public IntegralList list;

    public static class IntegralList implements Serializable {
        public List<Bean4IntegralRow> rows;
        public String total_interal;
    }
}
