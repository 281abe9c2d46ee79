/*
 * Hosts the help centre. onCreate places a MoreHelperCenterFragment, built with this activity as
 * its OnDetailRequestListener, in more_main_frame. When that listener's startTimer is invoked, the
 * activity opens MoreHelperDetailActivity with an explicit intent carrying no extras.
 */
package com.android.liduoduo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.liduoduo.fragment.MoreHelperCenterFragment;
import com.android.liduoduo.listener.OnDetailRequestListener;
import com.android.xiongmaojinfu.R;

public class MoreHelperActivity extends LddBaseActivity implements
		OnDetailRequestListener {
	private FragmentManager fragmentManager;

	/**
	 * Replaces whatever sits in more_main_frame. Nothing is added to the back stack, so Back
	 * leaves the activity instead of restoring an earlier fragment.
	 */
	protected void showFragment(Fragment fragment) {
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.more_main_frame, fragment);
		transaction.commit();
	}

	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		titleView.setText(getResources().getString(
				R.string.home_more_helper_center_str));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_more_main);
		beforeInit();
		showFragment(new MoreHelperCenterFragment(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void startTimer() {
		Intent intent = new Intent();
		intent.setClass(this, MoreHelperDetailActivity.class);
		startActivity(intent);
	}
}
