/*
 * Gates entry behind the saved gesture pattern. onCreate reads the stored pattern string from
 * UserPrefs, decodes it with LockPatternView.stringToPattern, and wires the pattern view and the
 * forgot-password text to this activity. When a drawing is reported, it is compared with the
 * stored list. A match routes by the START_TYPE extra to the setup screen, to a RESULT_OK result,
 * or to the main activity, and then the screen finishes. A mismatch clears the drawing and shows
 * an error toast. The title also depends on START_TYPE, so beforeInit runs only after that extra
 * is read.
 */
package com.android.liduoduo.gusturelock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.liduoduo.activity.LddBaseActivity;
import com.android.liduoduo.activity.LddMainActivity;
import com.android.liduoduo.util.AppLog;
import com.android.liduoduo.util.UserPrefs;
import com.android.xiongmaojinfu.R;

import java.util.List;

public class LockActivity extends LddBaseActivity implements
		View.OnClickListener,OnPatternListener {
	private LockPatternView lockPatternView;
	TextView forgotPasswordView;
	/**
	 * Decoded stored pattern; it is assigned only when a saved pattern string exists.
	 */
	private List pattern;
	// 773: opened to change the pattern, 775: opened to turn the lock off
	private int startType = -1;

	@Override
	public void onPatternCellAdded(List pattern) {
		AppLog.info("LockActivity", "onPatternCellAdded");
		AppLog.debug("LockActivity",
				"cells = " + pattern.size());
	}

	@Override
	public void onPatternCleared() {
		AppLog.info("LockActivity", "onPatternCleared");
	}

	@Override
	public void onPatternStart() {
		AppLog.info("LockActivity", "onPatternStart");
	}

	@Override
	public void onPatternDetected(List pattern) {
		AppLog.info("LockActivity",
				"onPatternDetected");
		// List.equals needs the same cells in the same order, so a drawing of the right cells in
		// another order fails.
		if (pattern.equals(this.pattern)) {
			if (startType == 773) {
				startActivity(new Intent(LockActivity.this, LockSetupActivity.class));
			} else if (startType == 775) {
				// Only a result code is returned to the starting activity; the saved pattern is
				// not touched here.
				setResult(RESULT_OK);
			} else {
				startActivity(new Intent(LockActivity.this, LddMainActivity.class));
			}
			finish();
		} else {
			lockPatternView.clearPattern();
			Toast.makeText(LockActivity.this, R.string.lockpattern_error,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		titleView.setTextColor(getResources().getColor(R.color.ldd_info_color));
		if (startType == 773) {
			titleView.setText("修改手势密码");
		} else if (startType == 775) {
			titleView.setText("关闭手势密码");
		} else {
			titleView.setText("输入手势密码");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == forgotPasswordView) {
			createConfirmDialog(LockActivity.this,
					"忘记密码？",
					"点击确定，需要重新登录。", new ForgotPasswordConfirmListener(this),
					new ForgotPasswordCancelListener(this)).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String patternString = UserPrefs.getInstance(getContext())
				.getGesturePassword();
		// With no saved pattern there is nothing to check, so the screen closes before any layout
		// or listener is set.
		if (patternString == null) {
			finish();
		} else {
			startType = getIntent().getIntExtra("START_TYPE", -1);
			pattern = LockPatternView.stringToPattern(patternString);
			setContentView(R.layout.activity_lock);
			lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
			lockPatternView.setOnPatternListener(this);
			forgotPasswordView = (TextView) findViewById(R.id.lock_wangji_mima_tv);
			forgotPasswordView.setOnClickListener(this);
			beforeInit();
		}
	}
}
