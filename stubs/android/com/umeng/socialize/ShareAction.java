/*
 * Stand-in for Umeng social share's ShareAction (the 5.x/6.0 builder with withTitle and
 * withTargetUrl), written for this project (not the original SDK). It shares without the Umeng
 * service: SMS opens the messaging app (ACTION_SENDTO "smsto:") with the title, text and link
 * as the message body and reports onResult; the WeChat platforms hand the same text to the
 * WeChat app (package com.tencent.mm) when it is installed and report onResult, and otherwise
 * report onError with an exception saying the client is not installed. The callback is called
 * before share() returns.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public void share() {
        if (platform == null) {
            fail(new IllegalStateException("no platform set"));
            return;
        }
        try {
            switch (platform) {
                case SMS: {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    intent.putExtra("sms_body", messageBody());
                    activity.startActivity(intent);
                    break;
                }
                case WEIXIN:
                case WEIXIN_CIRCLE: {
                    if (!isInstalled(WECHAT_PACKAGE)) {
                        fail(new IllegalStateException("WeChat client is not installed"));
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.setPackage(WECHAT_PACKAGE);
                    if (!TextUtils.isEmpty(title)) {
                        intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, messageBody());
                    activity.startActivity(intent);
                    break;
                }
                default:
                    fail(new UnsupportedOperationException("platform not supported: " + platform));
                    return;
            }
        } catch (ActivityNotFoundException e) {
            fail(e);
            return;
        }
        if (callback != null) {
            callback.onResult(platform);
        }
    }

    private String messageBody() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {title, text, targetUrl}) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void fail(Throwable t) {
        if (callback != null) {
            callback.onError(platform, t);
        }
    }
}
