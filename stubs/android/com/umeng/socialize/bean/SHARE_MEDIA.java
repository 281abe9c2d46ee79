/*
 * Stand-in for Umeng social share's SHARE_MEDIA, written for this project (not the original SDK).
 * The platforms a ShareAction can share to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /** WeChat chat. */
    WEIXIN,
    /** WeChat moments. */
    WEIXIN_CIRCLE,
    /** Text message. */
    SMS
}
