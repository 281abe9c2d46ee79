package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * A home-tab banner; flag_text is the corner label.
 */
public class Bean4Banner implements Serializable {
    public String original_image;
    public String flag_text;
    public String title;
    public String link_url;
}
