/*
 * Lists eight generated strings in a ListView through a CommonAdapter whose convert is empty, so
 * each row shows only its item layout; the class is marked deprecated.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.adapter.CommonAdapter;
import com.pridatra.financial.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class Activity4BuyRecord extends BaseActivity {

	private ListView mListView;

	private CommonAdapter<String> mAdapter;

	private List<String> mDatas = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_record);
		
		actionBarTitle.setText("购买记录");

		initView();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_buy_record);

		// Fills mDatas with "title =0" through "title =7" before the adapter is built, because the
		// adapter is given this list.
		for (int i = 0; i < 8; i++) {
			mDatas.add("title =" + i);
		}

		mAdapter = new CommonAdapter<String>(this, mDatas,
				R.layout.item_buy_record) {

			// Left empty, so the string for each row is never bound to any view.
			@Override
			public void convert(ViewHolder holder, String t) {
			}
		};
		mListView.setAdapter(mAdapter);
	}

}
