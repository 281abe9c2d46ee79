/*
 * Hosts the message centre, with a MoreMsgListFragment built with this activity as its
 * OnMessageClickListener filling more_main_frame. A tapped message is handed on to
 * MoreMsgDetailActivity as the "title", "time" and "desc" extras, the keys that activity reads
 * back. onTitleChanged lets the caller rewrite the action bar title.
 */
package com.android.liduoduo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.liduoduo.fragment.MoreMsgListFragment;
import com.android.liduoduo.listener.OnMessageClickListener;
import com.android.liduoduo.model.MessageModel;
import com.android.xiongmaojinfu.R;

public class MoreMessageActivity extends LddBaseActivity implements
		OnMessageClickListener {
	private FragmentManager fragmentManager;

	@Override
	public void onMessageClick(MessageModel message) {
		Intent intent = new Intent();
		intent.putExtra("title", message.getTitle());
		intent.putExtra("time", message.getCreatetime());
		intent.putExtra("desc", message.getContent());
		intent.setClass(this, MoreMsgDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * Replaces the frame's content without a back stack entry, so Back finishes this activity.
	 */
	protected void showFragment(Fragment fragment) {
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.more_main_frame, fragment);
		transaction.commit();
	}

	@Override
	public void onTitleChanged(String title) {
		titleView.setText(title);
	}

	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		titleView.setText("消息中心");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_more_main);
		beforeInit();
		showFragment(new MoreMsgListFragment(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
