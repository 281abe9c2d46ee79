/*
 * Fills the data review screen's list from an in-memory list of eight generated strings, using
 * CommonAdapter with item_data_auditing as the layout for each row.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.adapter.CommonAdapter;
import com.pridatra.financial.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class Activity4DataAuditing extends BaseActivity{
	
	private List<String> mDatas = new ArrayList<String>();
	private CommonAdapter<String> mAdapter;
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_auditing);
		actionBarTitle.setText("资料审核");
		initView();
	}
	
	private void initView(){
		mListView=(ListView)findViewById(R.id.lv_data_auditing);
		for(int i=0;i<8;i++){
			mDatas.add("title ="+i);
		}
		// convert binds nothing, so every row shows the item layout unchanged and the strings
		// "title =0" to "title =7" never appear on screen.
		mAdapter = new CommonAdapter<String>(this, mDatas, R.layout.item_data_auditing) {
			@Override
			public void convert(ViewHolder holder, String t) {
			}
		};
		mListView.setAdapter(mAdapter);
	}

}
