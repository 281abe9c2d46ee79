/*
 * A bottom popup with three share targets and a cancel button: each tap first closes the popup,
 * then, if a listener is set, calls the method for the tapped target.
 */
package com.pridatra.financial.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.xiongmaojinfu.R;

/**
 * 底部分享弹窗: WeChat friends, Moments, SMS and cancel. A choice closes the popup and is
 * passed to the listener.
 */
public class BottomSharePopview extends PopupWindow implements View.OnClickListener {
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onClickWeiXin();

        void onClickTimeLine();

        void onClickSms();
    }

    public BottomSharePopview(Activity context) {
        super(context);
        // Inflated with a null parent, so the width and height set below size the popup.
        View view = LayoutInflater.from(context).inflate(R.layout.pop_share_bottom, null);
        view.findViewById(R.id.wechat_share_lay).setOnClickListener(this);
        view.findViewById(R.id.wxcircle_share_lay).setOnClickListener(this);
        view.findViewById(R.id.sms_share_lay).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives key input such as back; the background is a fully
        // transparent color.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.mySharePopAnimation);
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch closes the popup on every tap, even without a listener, and
        // runs any dismiss listener before the share callback.
        dismiss();
        if (mListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.wechat_share_lay:
                mListener.onClickWeiXin();
                break;
            case R.id.wxcircle_share_lay:
                mListener.onClickTimeLine();
                break;
            case R.id.sms_share_lay:
                mListener.onClickSms();
                break;
            // btn_cancel ends here: the popup is already closed and nothing else happens.
            default:
                break;
        }
    }
}
