/*
 * Keeps the signed-in session on the device and builds what requests and screens share. The user,
 * money account and bank card are stored as Gson JSON under separate keys of one private
 * preferences file through read and write, while the gesture code and last message id are plain
 * strings in the same file. generateParams fills token, device_os and version; encryptionParams
 * signs whatever map it is handed, so keys added after signing are not covered. showShareDialog
 * links BottomSharePopview to the UMeng ShareAction.
 */
package com.pridatra.financial.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.android.xiongmaojinfu.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pridatra.financial.bean.Bean4Account;
import com.pridatra.financial.bean.Bean4BindBankInfo;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.bean.Bean4Webview;
import com.pridatra.financial.ui.Activity4MainEntrance;
import com.pridatra.financial.views.BottomSharePopview;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 工具类: the stored user, money account, card and gesture code (JSON in SharedPreferences),
 * request parameters, image options and the share popup.
 */
public class UIUtils {
    private static final String PREFS = "user_prefs";
    private static final String KEY_USER = "user_info";
    private static final String KEY_ACCOUNT = "money_account";
    private static final String KEY_BANK = "bank_info";
    private static final String KEY_GESTURE = "gesture_code";
    private static final String KEY_LAST_MESSAGE_ID = "last_message_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key was never written or was removed; otherwise Gson builds a fresh
     * object of cls on each call, so changes to it are not stored until written back.
     */
    private static <T> T read(Context context, String key, Class<T> cls) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, cls);
    }

    /**
     * commit() writes synchronously, so a read right after sees the value; a null value is stored
     * as the JSON text null, which read turns back into null.
     */
    private static void write(Context context, String key, Object value) {
        prefs(context).edit().putString(key, new Gson().toJson(value)).commit();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, which counts as
        // unavailable, as does a network that exists but is not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 公共请求参数: the server knows the caller by token ("" when signed out).
     */
    public static Map<String, String> generateParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        Bean4UserInfo user = getUserInfo(context);
        // The token is empty both when no user is stored and when the stored user has no token, so
        // signed-out requests still carry the key.
        params.put("token", user != null && user.token != null ? user.token : "");
        params.put("device_os", "android");
        String version = "";
        // If the package lookup fails the version stays empty and the error is only logged, so the
        // map still gets a version key.
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogF.e("UIUtils", "versionName", e);
        }
        params.put("version", version);
        return params;
    }

    /**
     * A copy of the params with "sign" = MD5 of the sorted key=value pairs joined with "&",
     * followed by the sign key.
     */
    public static Map<String, String> encryptionParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // A TreeMap copy orders keys by String natural order, so the signed text does not depend
        // on HashMap iteration; e.g. {version=2.1, token=ab, device_os=android} gives
        // device_os=android&token=ab&version=2.1 followed by the sign key.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append(Urls.sign_key);
        // A sign key already in params is part of the signed text and is then replaced here.
        Map<String, String> result = new HashMap<String, String>(params);
        try {
            // The checked exceptions of getInstance and getBytes land in the catch below, and the
            // map is then returned without a sign key.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            // Signum 1 reads the 16 digest bytes as a positive number, and %032x pads with leading
            // zeros, so a digest whose first byte is below 0x10 still gives 32 lowercase hex
            // digits.
            result.put("sign", String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            LogF.e("UIUtils", "sign", e);
        }
        return result;
    }

    /** The signed-in user, or null when signed out. */
    public static Bean4UserInfo getUserInfo(Context context) {
        return read(context, KEY_USER, Bean4UserInfo.class);
    }

    public static void setUserInfo(Context context, Bean4UserInfo user) {
        write(context, KEY_USER, user);
    }

    /**
     * Signs out on this device. The gesture code goes too: the gesture screen needs the stored
     * user (its id and nickname) to unlock.
     */
    public static void clearUserInfo(Context context) {
        prefs(context).edit().remove(KEY_USER).remove(KEY_GESTURE).commit();
    }

    public static Bean4Account getUserMoneyAccount(Context context) {
        return read(context, KEY_ACCOUNT, Bean4Account.class);
    }

    public static void setUserMoneyAccount(Context context, Bean4Account account) {
        write(context, KEY_ACCOUNT, account);
    }

    public static void setBankInfo(Context context, Bean4BindBankInfo info) {
        write(context, KEY_BANK, info);
    }

    /** The stored gesture pattern, null when none is set. */
    public static String getGestureCode(Context context) {
        return prefs(context).getString(KEY_GESTURE, null);
    }

    public static void setGestureCode(Context context, String code) {
        prefs(context).edit().putString(KEY_GESTURE, code).commit();
    }

    public static String getLastMessageId(Context context) {
        return prefs(context).getString(KEY_LAST_MESSAGE_ID, null);
    }

    public static void setLastMessageId(Context context, int id) {
        prefs(context).edit().putString(KEY_LAST_MESSAGE_ID, String.valueOf(id)).commit();
    }

    /**
     * The 11-digit mobile in a typed number (spaces, "+86" and "-" removed), or null if it is
     * not a mobile number.
     */
    public static String dealPhoneNum(String phone) {
        // Spaces go first, so "+86 139 1234 5678" becomes "+8613912345678" and then "13912345678";
        // a leading 86 without the plus is kept, giving 13 digits, which fails the match. phone
        // must not be null.
        String num = phone.replace(" ", "").replace("+86", "").replace("-", "");
        // Accepts exactly 11 digits with a leading 1 and a second digit from 3 to 9; anything
        // else, the empty string included, gives null.
        return num.matches("1[3-9]\\d{9}") ? num : null;
    }

    public static boolean isContainChinese(String str) {
        // True when any character lies in U+4E00 to U+9FA5; Chinese punctuation and full-width
        // letters fall outside that range.
        return str.matches(".*[\\u4e00-\\u9fa5].*");
    }

    /**
     * 登录失效后重启: signs out and opens the main screen as a new task.
     */
    public static void restartApp(Context context) {
        // clearUserInfo drops the user and gesture code, then the money account is removed in a
        // second commit; the bank info key is left in place.
        clearUserInfo(context);
        prefs(context).edit().remove(KEY_ACCOUNT).commit();
        Intent intent = new Intent(context, Activity4MainEntrance.class);
        // NEW_TASK lets a non-activity Context start the activity, and CLEAR_TASK finishes the
        // task's existing activities, so the main screen opens with no back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Splash image: keeps the layout's image when there is none or it fails to load. */
    public static DisplayImageOptions getImageLogoConfig4Splash() {
        // Both fallbacks are the same local drawable, so an empty or failing link shows the
        // loading background.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.bg_splash_loading)
                .showImageOnFail(R.drawable.bg_splash_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static DisplayImageOptions getImageLogoConfigWithoutRound() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * 分享弹窗: WeChat, Moments or SMS with the page's title, text, link and image.
     */
    public static void showShareDialog(final Activity activity, BridgeWebView webView, final Bean4Webview bean,
                                       final UMShareListener listener) {
        final UMImage image = new UMImage(activity, bean.image);
        BottomSharePopview popview = new BottomSharePopview(activity);
        // The activity window is dimmed to 70% opacity while the popup shows; the dismiss listener
        // restores full opacity however the popup closes.
        popview.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
        setBackgroundAlpha(activity, 0.7f);
        popview.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(activity, 1.0f);
            }
        });
        // BottomSharePopview dismisses itself before calling these, so the window is already
        // undimmed when a share starts.
        popview.setListener(new BottomSharePopview.OnItemClickListener() {
            @Override
            public void onClickWeiXin() {
                share(SHARE_MEDIA.WEIXIN);
            }

            @Override
            public void onClickTimeLine() {
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
            }

            @Override
            public void onClickSms() {
                share(SHARE_MEDIA.SMS);
            }

            // Each tap builds a new ShareAction with the same image; results go to the caller's
            // listener.
            private void share(SHARE_MEDIA platform) {
                new ShareAction(activity).setPlatform(platform).setCallback(listener)
                        .withTitle(bean.title)
                        .withText(bean.content)
                        .withTargetUrl(bean.url)
                        .withMedia(image)
                        .share();
            }
        });
    }

    /**
     * The attributes must be set back with setAttributes for the changed alpha to take effect.
     */
    private static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
