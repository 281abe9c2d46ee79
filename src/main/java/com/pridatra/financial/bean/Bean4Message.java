package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * A message; msg_type "1" = it has a link.
 */
public class Bean4Message implements Serializable {
    public String id;
    public String title;
    public String description;
    public String create_time;
    public String img_url;
    public String msg_type;
    public String link_url;
}
