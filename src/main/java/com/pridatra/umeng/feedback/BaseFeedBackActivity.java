/*
 * Gives feedback screens a fixed onCreate sequence in which subclasses provide the layout id, find
 * their views, then fill them. It also keeps the activity as mContext and a TAG named after the
 * concrete subclass. The optional hooks are empty by default.
 */
package com.pridatra.umeng.feedback;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pridatra.financial.ui.BaseActivity;

/**
 * 反馈界面的基类：onCreate里依次调用 beforeSetContentView → setContentView(getContentViewId())
 * → findViews → beforeSetViews → setViews
 */
public abstract class BaseFeedBackActivity extends BaseActivity {

    /**
     * getClass() is resolved at runtime, so the tag is the subclass's simple name, not this base
     * class's.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any hook runs, so every hook can use mContext.
        mContext = this;
        beforeSetContentView();
        setContentView(getContentViewId());
        findViews();
        beforeSetViews();
        setViews();
    }

    protected void beforeSetContentView() {
    }

    protected abstract int getContentViewId();

    protected abstract void findViews();

    protected void beforeSetViews() {
    }

    protected abstract void setViews();

    /**
     * The cast is not checked against the caller's type: asking for the wrong type fails with a
     * ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }
}
