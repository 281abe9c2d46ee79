/*
 * Requests goods from ApiClient.getGoods for pageIndex with a page size of "10" and handles the
 * reply through JifenResponseCallback and JifenHandler, each built with this activity.
 * showConfirmDialog builds a ConfirmDialog for one GoodlistItem. Its cancel button gets an
 * ExchangeCancelListener holding the item and the dialog, and its confirm button gets an
 * ExchangeConfirmListener holding only the dialog.
 */
package com.android.liduoduo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.liduoduo.model.GoodlistItem;
import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.widgets.ConfirmDialog;
import com.android.xiongmaojinfu.R;

import java.util.List;

public class MyJifenshangchengActivity extends LddBaseActivity {
	TextView pointsView;
	ListView goodsListView;
	
	List goods;
	GoodsAdapter goodsAdapter;
	
	private int pageIndex = 1;

	Handler handler = new JifenHandler(this);
	
	private View.OnClickListener clickListener = new JifenClickListener(this);
	
	private void showConfirmDialog(Context context,String message,GoodlistItem goodlistItem){
		ConfirmDialog confirmDialog = new ConfirmDialog(context);
		// The item id is appended with no separator: message "X" and id "5" show as "X5".
		confirmDialog.setMessage(message+goodlistItem.id);
		confirmDialog.setCancelText("取消");
		confirmDialog.setConfirmText("确定");
		confirmDialog.setCancelListener(new ExchangeCancelListener(this, goodlistItem, confirmDialog));
		confirmDialog.setConfirmListener(new ExchangeConfirmListener(this, confirmDialog));
		
		confirmDialog.show();
	}
	private void initViews(){
		pointsView = (TextView)this.findViewById(R.id.my_myjifen_value_tv);
		goodsListView =(ListView)this.findViewById(R.id.my_jifenshangcheng_list);
	}
	
	private void setupListeners(){
		
	}
	
	private void loadGoods(){
		// Both the page number and the fixed page size of 10 are sent as strings.
		ApiClient.getInstance(this.getContext()).getGoods(String.valueOf(pageIndex),"10", new JifenResponseCallback(this,this.getContext()));
	}
	
	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("积分");		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_jifenshangcheng);
		beforeInit();
		initViews();
		setupListeners();
		loadGoods();
	}
	
}
