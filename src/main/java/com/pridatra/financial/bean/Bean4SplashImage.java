package com.pridatra.financial.bean;

import java.io.Serializable;

/**
 * The splash image the server offers.
 */
public class Bean4SplashImage implements Serializable {
    public String img_url;
}
