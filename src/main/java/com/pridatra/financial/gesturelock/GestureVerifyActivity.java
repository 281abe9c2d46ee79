/*
 * Unlocks the app with a saved gesture pattern and offers two fallbacks: re-checking the account
 * password, or switching to the login screen. onCreate reads the launch extras, builds the
 * nine-dot gesture view around the stored gesture code and creates the Volley queue. A matching
 * pattern calls loginBySignPassword, which posts the stored gesture code and user id. The handler
 * then merges the reply with the saved credentials and opens the main screen. The forgot-gesture
 * dialog instead posts mobile and password through goToCheckAccount and, on success, starts
 * GestureEditActivity for a result. Every network reply and the back-press timer come back through
 * mHandler as messages.
 */
package com.pridatra.financial.gesturelock;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.igexin.sdk.PushManager;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.Response4Login;
import com.pridatra.financial.ui.Activity4Login;
import com.pridatra.financial.ui.Activity4MainEntrance;
import com.pridatra.financial.ui.BaseActivity;
import com.pridatra.financial.utils.GlobalActivityManageUtil;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4InputPassword;
import com.pridatra.financial.views.GestureContentView;
import com.pridatra.financial.views.GestureDrawline;

import java.util.List;
import java.util.Map;

public class GestureVerifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key; ObtainExtraData stores its value in mParamPhoneNumber.
     */
    public final static String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
    /**
     * Int intent extra key; a missing extra reads as 0.
     */
    public final static String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
    private static final String TAG = GestureVerifyActivity.class.getSimpleName();

    /**
     * Request code for GestureEditActivity; onActivityResult acts only when the returned code
     * matches it.
     */
    private final static int request_code = 1;
    /**
     * Double-back-press flag: exit() sets it on the first press, and the delayed LOG_OUT message
     * clears it 2000 ms later.
     */
    private boolean isExit;

    private RelativeLayout mTopLayout;

    private TextView mTextTitle;
    private TextView mTextCancel;

    private ImageView mImgUserLogo;
    private TextView mTextPhoneNumber;
    private TextView mTextTip;

    private FrameLayout mGestureContainer;
    private GestureContentView mGestureContentView;

    private TextView mTextForget;
    private TextView mTextOther;

    private long mExitTime = 0;

    private String mParamPhoneNumber;
    /**
     * Password typed into the forgot-gesture dialog, kept so the success_check_account_code branch
     * can save it into the stored user.
     */
    private String mCurrentPassword;
    private int mParamIntentCode;
    /**
     * Message codes must stay distinct, because one handler switch dispatches both requests'
     * results and the exit timer.
     */
    private static final int LOGIN_SUCC = 10;
    private static final int LOGIN_FAIL = 11;
    private static final int LOG_OUT = 90;
    private static final int success_check_account_code = 2;
    private static final int failure_check_account_code = 3;
    /**
     * Single dispatch point for results, so the saved user and the UI change only in this switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case success_check_account_code: {
                    Response4Login loginResponse = (Response4Login) msg.obj;
                    // err_code 0 means the password was accepted; any other code just shows the
                    // server's message and stays on this screen.
                    if (loginResponse.err_code == 0) {
                        Intent intent = new Intent(GestureVerifyActivity.this, GestureEditActivity.class);
                        Bean4UserInfo user = loginResponse.data;
                        // The dialog password replaces userPass before the user is saved, so later
                        // unlocks can reuse it.
                        user.userPass = mCurrentPassword;
                        UIUtils.setUserInfo(GestureVerifyActivity.this, user);
                        // The new gesture is set in GestureEditActivity; its result is handled in
                        // onActivityResult.
                        startActivityForResult(intent, request_code);
                        return;
                    } else {
                        showToast(loginResponse.msg);
                        return;
                    }
                }
                // Any Volley error, including a network failure, is reported to the user as a
                // wrong password.
                case failure_check_account_code: {
                    showToast("输入密码错误");
                    return;
                }
                case LOGIN_SUCC: {
                    Response4Login bean = (Response4Login) msg.obj;
                    if (bean.err_code == 0) {
                        LogF.d(TAG, bean.toString());
                        updateView(bean);
                    } else {
                        showToast(bean.msg);
                    }
                    break;
                }
                case LOGIN_FAIL: {
                    showToast("服务器繁忙");
                    break;
                }
                // Sent by exit() with a 2000 ms delay; after it, the next back press again only
                // shows the hint.
                case LOG_OUT:
                    isExit = false;
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);
        actionbarView.setVisibility(View.GONE);

        // Order matters: setUpListeners needs the views that setUpViews looks up, and
        // mRequestQueue must exist before any request is sent.
        ObtainExtraData();

        setUpViews();

        setUpListeners();

        mRequestQueue = Volley.newRequestQueue(this);

    }

    private void ObtainExtraData() {
        mParamPhoneNumber = getIntent().getStringExtra(PARAM_PHONE_NUMBER);
        mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, 0);
    }

    private void setUpViews() {
        mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextCancel = (TextView) findViewById(R.id.text_cancel);

        mImgUserLogo = (ImageView) findViewById(R.id.user_logo);

        mTextPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
        mTextTip = (TextView) findViewById(R.id.text_tip);

        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

        // 忘记手势密码
        mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
        // 其他账号登录
        mTextOther = (TextView) findViewById(R.id.text_other_account);

        // The stored gesture code goes to the view, which compares each drawn pattern with it and
        // calls checkedSuccess or checkedFail.
        String gesturePsd = UIUtils.getGestureCode(this);
        // 初始化一个九宫格
        mGestureContentView = new GestureContentView(this, true, gesturePsd, new GestureDrawline.GestureCallBack() {
            @Override
            public void onGestureCodeInput(String inputCode) {

                showToast("input");
            }

            @Override
            public void checkedSuccess() {

                // Cleared at once on success, while checkedFail waits 1300 ms so the wrong pattern
                // stays visible briefly.
                mGestureContentView.clearDrawlineState(0L);
                loginBySignPassword();
            }

            @Override
            public void checkedFail() {
                mGestureContentView.clearDrawlineState(1300L);
                // 左右移动动画
                mTextTip.setVisibility(View.VISIBLE);
                mTextTip.setText(Html
                        .fromHtml("<font color='#c70c1e'>密码错误</font>"));
                Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this,
                        R.anim.shake);
                mTextTip.startAnimation(shakeAnimation);
            }
        });

        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);

    }

    private void setUpListeners() {
        mTextCancel.setOnClickListener(this);
        mTextForget.setOnClickListener(this);
        mTextOther.setOnClickListener(this);
    }

    /**
     * Masks the middle of a number of 11 or more characters: 12345678901 becomes 123****8901
     * (indices 0–2, four stars, indices 7–10). Any characters past the 11th are dropped, and null,
     * empty or shorter input returns an empty string.
     */
    private String getProtectedMobile(String phoneNumber) {
        String protectedMobile = "";
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {

            StringBuilder builder = new StringBuilder();
            builder.append(phoneNumber.subSequence(0, 3));
            builder.append("****");
            builder.append(phoneNumber.subSequence(7, 11));

            protectedMobile = builder.toString();
        }
        return protectedMobile;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel:
                // Cancelling clears the saved user before closing, so the app no longer holds a
                // signed-in user.
                UIUtils.clearUserInfo(this);
                finish();
                break;
            case R.id.text_forget_gesture:
                // The saved user supplies the nickname shown in the dialog and the mobile sent
                // with the typed password.
                final Bean4UserInfo bean = UIUtils.getUserInfo(this);
                Dialog4InputPassword dialog = new Dialog4InputPassword(this, bean.nickname);
                dialog.setListener(new Dialog4InputPassword.onClickSureBtnListener() {

                    @Override
                    public void onClickSure(String psd) {
                        mCurrentPassword = psd;
                        goToCheckAccount(bean.mobile, psd);
                    }
                });
                dialog.show();
                break;
            case R.id.text_other_account:
                Intent intent = new Intent(GestureVerifyActivity.this, Activity4Login.class);
                startActivity(intent);
                // Finishing here means back from the login screen does not return to this lock.
                finish();
                break;
        }
    }

    /**
     * Posts the mobile and password to the login URL. The reply or any error reaches mHandler as
     * success_check_account_code or failure_check_account_code.
     */
    public void goToCheckAccount(final String userName, final String psd) {
        String url = Urls.LOGIN_URL;
        GsonRequest<Response4Login> request = new GsonRequest<Response4Login>(Request.Method.POST, url,
                Response4Login.class, new Response.Listener<Response4Login>() {
            @Override
            public void onResponse(Response4Login response) {
                Message msg = mHandler.obtainMessage();
                msg.what = success_check_account_code;
                msg.obj = response;
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.sendEmptyMessage(failure_check_account_code);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Common parameters come from generateParams, and the account fields are added on
                // top of them.
                Map<String, String> params = UIUtils.generateParams(GestureVerifyActivity.this);

                String client_id = PushManager.getInstance().getClientid(GestureVerifyActivity.this);
                // The push client id may not be ready yet; the literal placeholder keeps the
                // parameter from being sent empty.
                if (TextUtils.isEmpty(client_id)) {
                    client_id = "client_id";
                }
                // device_os carries the device model string, and device_ver is always "0".
                String device_os = Build.MODEL;
                String device_ver = "0";

                params.put("mobile", userName);
                params.put("password", psd);
                params.put("client_id", client_id);
                params.put("device_os", device_os);
                params.put("device_ver", device_ver);
                return params;
            }
        };
        mRequestQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled edit or any other request code is ignored, leaving the user on this lock
        // screen.
        if (resultCode == RESULT_OK && requestCode == request_code) {
            // 设置成功
            Intent intent = new Intent(GestureVerifyActivity.this, Activity4MainEntrance.class);
            startActivity(intent);
        }
    }

    //成功获得登录回晌
    protected void updateView(Response4Login bean) {
        // Keeps the locally saved userName and userPass, overwriting what the reply carries in
        // those fields, before the reply's user replaces the stored one.
        Bean4UserInfo preUserInfo = UIUtils.getUserInfo(this);
        bean.data.userName = preUserInfo.userName;
        bean.data.userPass = preUserInfo.userPass;

        UIUtils.setUserInfo(this, bean.data);

        showToast("解锁成功");
        // Opens the main screen if needed, then closes the lock so back does not return to it.
        openMainActivity();
        finish();
    }

    /**
     * Starts the main entrance only when no Activity4MainEntrance is among the tracked live
     * activities, so an existing one is not duplicated.
     */
    public void openMainActivity() {
        boolean openMainFlag = true;
        List<Activity> list = GlobalActivityManageUtil.getInstance().getCurAllActivities();
        for (Activity item : list)
            if (item instanceof Activity4MainEntrance) {
                openMainFlag = false;
                break;
            }
        if (openMainFlag) {
            Intent intent = new Intent(GestureVerifyActivity.this, Activity4MainEntrance.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back is consumed and routed to exit(); other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * First press shows a hint and schedules the LOG_OUT reset. A second press within 2000 ms
     * clears the saved user, broadcasts the EXIT_FLAG_ACTION action and finishes.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            // reset the exit flag after two seconds
            mHandler.sendEmptyMessageDelayed(LOG_OUT, 2000);
        } else {
            UIUtils.clearUserInfo(GestureVerifyActivity.this);
            Intent intent = new Intent();
            intent.setAction("EXIT_FLAG_ACTION");
            sendBroadcast(intent);
            finish();
        }
    }

    /**
     * Called from checkedSuccess after the drawn pattern matched. It verifies the gesture with the
     * server, and the reply reaches mHandler as LOGIN_SUCC or LOGIN_FAIL.
     */
    public void loginBySignPassword() {
        // Recreated if null, because this can run from a gesture callback independently of the
        // onCreate setup.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        // The token only: the forgot-gesture check still needs the mobile if this one fails.
        Bean4UserInfo user = UIUtils.getUserInfo(this);
        user.token = "";
        UIUtils.setUserInfo(this, user);

        String url = Urls.USER_VERIFYSIGNPASS_URL;
        GsonRequest<Response4Login> request = new GsonRequest<Response4Login>(Request.Method.POST, url,
                Response4Login.class, new Response.Listener<Response4Login>() {
            @Override
            public void onResponse(Response4Login response) {
                Message msg = mHandler.obtainMessage();
                msg.what = LOGIN_SUCC;
                msg.obj = response;
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.sendEmptyMessage(LOGIN_FAIL);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Built when Volley sends the request, so the user id and gesture code are re-read
                // from storage at that moment, after the token was cleared above.
                Map<String, String> params = UIUtils.generateParams(GestureVerifyActivity.this);
                Bean4UserInfo user = UIUtils.getUserInfo(GestureVerifyActivity.this);
                String gesturePsd = UIUtils.getGestureCode(GestureVerifyActivity.this);
                params.put("sign_pass", gesturePsd);
                params.put("uid", user.id);
                return params;
            }
        };
        mRequestQueue.add(request);
    }
}
