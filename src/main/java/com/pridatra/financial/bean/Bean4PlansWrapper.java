/*
 * A Serializable holder whose only field is the list of plans.
 */
package com.pridatra.financial.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The plans list.
 */
public class Bean4PlansWrapper implements Serializable {
    public List<Bean4Plan> list;
}
