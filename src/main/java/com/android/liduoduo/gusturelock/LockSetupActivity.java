/*
 * Records a new gesture pattern by having the user draw it twice, and saves it through UserPrefs
 * only when both drawings are equal as lists. The step field drives the flow. onPatternDetected
 * stores a first drawing of at least four cells and moves to step 2, which updateStep turns at
 * once into step 3 for the second drawing. The second drawing sets patternMatched and moves to
 * step 4. Step 4 either saves and calls goBack, or shows a mismatch toast and returns to step 3
 * while keeping the first pattern. goBack closes every activity in ActivityStack, first opening
 * the main screen when START_TYPE is 1.
 */
package com.android.liduoduo.gusturelock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.liduoduo.activity.LddBaseActivity;
import com.android.liduoduo.activity.LddMainActivity;
import com.android.liduoduo.manager.ActivityStack;
import com.android.liduoduo.util.AppLog;
import com.android.liduoduo.util.UserPrefs;
import com.android.xiongmaojinfu.R;

import java.util.ArrayList;
import java.util.List;

public class LockSetupActivity extends LddBaseActivity implements
		View.OnClickListener,OnPatternListener {
	private TextView lockTitleView;
	private Button leftButton;
	private Button rightButton;
	private LockPatternView lockPatternView;

	// 1: first drawing, 2: first pattern taken, 3: drawing again, 4: second pattern taken
	private int step;
	private int startType = -1;
	/**
	 * Copy of the first drawing, so later changes to the list passed in leave it unchanged; null
	 * means the next valid drawing counts as the first.
	 */
	private List choosePattern;

	/**
	 * Result of comparing the second drawing with choosePattern; it is read only by step 4 of
	 * updateStep.
	 */
	private boolean patternMatched = false;

	Context context;

	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		showLeftAction("取消", this);
		leftTextView.setOnClickListener(new SetupCancelListener(this));
		titleView.setText("设置手势密码");
		titleView.setTextColor(getResources()
				.getColor(R.color.ldd_info_color));
	}

	@Override
	protected void goBack() {
		// When the starting intent carried START_TYPE 1, the main activity is opened with the same
		// extra before the stack is closed.
		if(startType == 1){
			Intent intent = new Intent(this, LddMainActivity.class);
			intent.putExtra("START_TYPE", 1);
			startActivity(intent);
		}
		ActivityStack.finishAll();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// At step 2 the left button restarts from the first drawing; at steps 1, 3 and 4 it
			// leaves setup without saving.
			if (step == 1 || step == 3 || step == 4) {
				goBack();
			} else if (step == 2) {
				step = 1;
				updateStep();
			}
			break;
		case R.id.right_btn:
			if (step == 2) {
				step = 3;
				updateStep();
			} else if (step == 4) {
				// The pattern is stored as the string form from patternToString, which is the form
				// LockActivity decodes with stringToPattern.
				UserPrefs.getInstance(getContext())
						.setGesturePassword(LockPatternView.patternToString(choosePattern));
				goBack();
			}
			break;
		default:
			;
		}
	}

	/**
	 * Cases 2 and 4 on a mismatch set step to 3 and call this method again, so step never rests at
	 * 2, and it rests at 4 only after a match.
	 */
	private void updateStep() {
		switch (step) {
		case 1:
			leftButton.setText(R.string.cancel);
			rightButton.setText("");
			rightButton.setEnabled(false);
			// Clearing choosePattern makes the next accepted drawing count as the first one again.
			choosePattern = null;
			patternMatched = false;
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		case 2:
			lockTitleView.setText("再次绘制解锁密码");
			lockPatternView.disableInput();
			step = 3;
			updateStep();
			break;
		case 3:
			leftButton.setText(R.string.cancel);
			rightButton.setText("");
			rightButton.setEnabled(false);
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		case 4:
			leftButton.setText(R.string.cancel);
			// A matching second drawing is saved at once, and goBack() closes the setup screens.
			if (patternMatched) {
				UserPrefs.getInstance(getContext())
						.setGesturePassword(LockPatternView.patternToString(choosePattern));
				goBack();
				lockPatternView.disableInput();
			} else {
				rightButton.setText("");
				Toast.makeText(
						context,
						getResources().getString(R.string.pwd_error_equal),
						Toast.LENGTH_LONG).show();
				lockPatternView.enableInput();
				rightButton.setEnabled(false);
				lockPatternView.disableInput();
				// Returning to step 3 keeps choosePattern, so only the second drawing is asked for
				// again.
				step = 3;
				updateStep();
			}
			break;
		}
	}

	@Override
	public void onPatternCellAdded(List pattern) {
		AppLog.info("LockSetupActivity", "onPatternCellAdded");
	}

	@Override
	public void onPatternCleared() {
		AppLog.info("LockSetupActivity", "onPatternCleared");
	}

	@Override
	public void onPatternStart() {
		AppLog.info("LockSetupActivity", "onPatternStart");
	}

	@Override
	public void onPatternDetected(List pattern) {
		AppLog.info("LockSetupActivity", "onPatternDetected");
		// Drawings under four cells are rejected with a toast, and step and choosePattern stay
		// unchanged.
		if (pattern.size() < 4) {
			Toast.makeText(
					LockSetupActivity.this,
					R.string.lockpattern_recording_incorrect_too_short,
					Toast.LENGTH_LONG).show();
		} else if (choosePattern == null) {
			choosePattern = new ArrayList(pattern);

			AppLog.info("LockSetupActivity", "choosePattern size = "
					+ choosePattern.size());
			step = 2;
			updateStep();
		} else {
			AppLog.info("LockSetupActivity", "choosePattern size = "
					+ choosePattern.size());
			AppLog.info("LockSetupActivity",
					"pattern size = " + pattern.size());
			// A match needs the same cells in the same order as the first drawing.
			if (choosePattern.equals(pattern)) {
				AppLog.info("LockSetupActivity", "pattern size = "
						+ pattern.size());
				patternMatched = true;
			} else {
				patternMatched = false;
			}
			step = 4;
			updateStep();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that ActivityStack.finishAll() in goBack() also closes this screen.
		ActivityStack.activityList.add(this);
		setContentView(R.layout.activity_lock_setup);
		beforeInit();
		// context is set after beforeInit; it is used by the mismatch toast in step 4.
		context = this;
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);
		leftButton = (Button) findViewById(R.id.left_btn);		
		rightButton = (Button) findViewById(R.id.right_btn);
		startType = getIntent().getIntExtra("START_TYPE", -1);
		lockTitleView = (TextView)findViewById(R.id.lock_pwd_title_tv);
		// Starting at step 1 resets the view, the buttons and any chosen pattern for the first
		// drawing.
		step = 1;
		updateStep();
	}
}
