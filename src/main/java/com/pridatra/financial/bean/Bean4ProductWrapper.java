package com.pridatra.financial.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's orders.
 */
public class Bean4ProductWrapper implements Serializable {
    public List<Bean4product> list;
}
