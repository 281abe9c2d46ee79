package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * A home-tab menu entry; position is one of "activity", "class", "friends", "signature".
 */
public class Bean4Menu implements Serializable {
    public String position;
    public String title;
    public String link_url;
}
