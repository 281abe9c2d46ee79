package com.pridatra.financial.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of messages.
 */
public class Bean4MessageWrapper implements Serializable {
    public List<Bean4Message> list;
}
