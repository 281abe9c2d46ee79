package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * A plan; link_url is the request URL of its tender list.
 */
public class Bean4Plan implements Serializable {
    public String original_image;
    public String title;
    public String description;
    public String link_url;
}
