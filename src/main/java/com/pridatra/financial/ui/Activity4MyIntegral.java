/*
 * Shows the user's 熊猫币 points history as a paged pull-to-refresh list, with a header holding the
 * total and an action-bar link to the rules page. onResume and pull-down reset to page 1 and set
 * isRefreshFlag; pull-up requests whatever page pageIndex already points at. getDataFromNet sends
 * one Volley request, and both success and failure are posted to mHandler, which settles the
 * loading, error and login-expired states and passes good data to updateView. updateView appends
 * rows, advances pageIndex and clears old rows only when a refresh is pending, so pageIndex and
 * isRefreshFlag are shared state that all three entry points depend on.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.financial.adapter.CommonAdapter;
import com.pridatra.financial.adapter.ViewHolder;
import com.pridatra.financial.bean.Bean4IntegralRow;
import com.pridatra.financial.response.Response4MyIntegral;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的熊猫币页面<br/>
 * 包含熊猫币列表,列表获取方式,获取积分规则
 */
public class Activity4MyIntegral extends BaseActivity 
{
	/**
	 * 失败返回码
	 */
	private final static int failure_code = 1;
	/**
	 * 成功返回码
	 */
	private final static int success_code = 0;
	//列表数据
	private List<Bean4IntegralRow> mDatas = new ArrayList<Bean4IntegralRow>();
	//下拉列表
	private PullToRefreshListView mListView;
	//下拉列表适配器
	private CommonAdapter<Bean4IntegralRow> mAdapter;
	//顶部view
	private View mHeaderView;
	//显示熊猫币总积分
	private TextView tvAllScore;
	//获取积分详情Url
	private String mUrl4Rule;
	//页码
	private int pageIndex = 1;
	//下拉刷新标记
	private boolean isRefreshFlag= false;
	private View view4Loading,viewRetryNetWork;
	//列表没数据时显示视图
	private LinearLayout my_integral_no_data_lay;
	//请求失败时显示视图
	private LinearLayout my_integral_error_lay;
	//消息处理handler
	private Handler mHandler= new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			// Both outcomes end the spinner and any pull gesture, so neither can stay stuck when a
			// request returns.
			view4Loading.setVisibility(View.GONE);
			mListView.onRefreshComplete();
			switch (msg.what)
			{
				case success_code:
					mListView.setVisibility(View.VISIBLE);
					my_integral_error_lay.setVisibility(View.GONE);
					Response4MyIntegral bean= (Response4MyIntegral)msg.obj;
					// The response came back, but err_code decides the result: 0 is data, 1004 is
					// an expired login, and anything else shows the server's msg.
					if (bean.err_code == 0)
					{
						updateView(bean);
					}
					else if (bean.err_code==1004)
					{
						// 登录过期
						Dialog4LoginAgain dialog=new Dialog4LoginAgain(Activity4MyIntegral.this);
						dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
							
							@Override
							public void onclick() 
							{
								// Confirming the dialog restarts the app rather than retrying the
								// request.
								UIUtils.restartApp(Activity4MyIntegral.this);
							}
						});
						dialog.show();
					}
					else
					{
						showToast(bean.msg);
					}
					break;
				case failure_code:
					mListView.setVisibility(View.GONE);
					my_integral_error_lay.setVisibility(View.VISIBLE);
					break;

			}
			
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_integral);	
		actionBarTitle.setText("熊猫币");
		actionBarRightTitle.setVisibility(View.VISIBLE);
		actionBarRightTitle.setText("说明");
		actionBarRightTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// mUrl4Rule is set only by a successful response with rows, so before the first
				// load this tap does nothing.
				if (!TextUtils.isEmpty(mUrl4Rule))
				{
					Intent rulePage=new Intent(Activity4MyIntegral.this,Activity4Webview.class);
					rulePage.putExtra("Title_PARAMS", "熊猫币说明");
					rulePage.putExtra("URL_PARAMS", mUrl4Rule);	
					startActivity(rulePage);
				}
			}
		});
		// The queue must exist before onResume calls getDataFromNet, which onCreate running first
		// guarantees.
		mRequestQueue=Volley.newRequestQueue(this);
		initView();
	}
	@Override
	public void onResume() 
	{
	    super.onResume();
		// Every return to this screen reloads page 1.
		isRefreshFlag=true;
		pageIndex=1;
		getDataFromNet();
	}
	private void initView()
	{
		view4Loading=findViewById(R.id.ll_loading);
		viewRetryNetWork=findViewById(R.id.viewRetryNetWork);
		my_integral_no_data_lay=(LinearLayout) findViewById(R.id.my_integral_no_data_lay);
		my_integral_error_lay=(LinearLayout) findViewById(R.id.my_integral_error_lay);
		mListView=(PullToRefreshListView) findViewById(R.id.lv_my_integral);
		// Until the first response arrives, only the loading view shows.
		view4Loading.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		//顶部view
		mHeaderView=View.inflate(this, R.layout.activity_my_integral_header_layout, null);
		// The header is added before setAdapter, an order that older ListView versions
		// require.
		mListView.getRefreshableView().addHeaderView(mHeaderView);
		// Hidden until updateView receives a response with a non-null row list.
		mHeaderView.setVisibility(View.GONE);
		tvAllScore=(TextView) mHeaderView.findViewById(R.id.all_integral_num);
		//下拉列表
		mAdapter=new CommonAdapter<Bean4IntegralRow>(this, mDatas, R.layout.item_my_integral) 
		{
			@Override
			public void convert(ViewHolder holder, Bean4IntegralRow bean) 
			{
				holder.setText(R.id.why_get_integral, bean.action);
				holder.setText(R.id.integral_num, bean.integral);
				holder.setText(R.id.get_integral_time, bean.create_date);
			}
		};
		// BOTH allows pull-down refresh and pull-up load-more; updateView narrows this to
		// pull-down only once a short page arrives.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() 
		{
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) 
			{
				//下拉更新数据
				isRefreshFlag=true;
				// Old rows are not cleared here but in updateView, so the list stays filled while
				// page 1 loads.
				pageIndex=1;
				getDataFromNet();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) 
			{
				//加载更多
				isRefreshFlag=false;
				// pageIndex is not advanced here because updateView already advanced it after the
				// last success, so it already names the next page.
				getDataFromNet();
			}
		});
		//重试监听
		viewRetryNetWork.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(UIUtils.isNetworkAvailable(Activity4MyIntegral.this))
				{
					// The retry keeps the current pageIndex and isRefreshFlag, so it repeats
					// whichever request failed to go out.
					getDataFromNet();
				}
			}
		});
	}
	
	/**
	 * 获取页面数据<br/>
	 * 请求当前页码的熊猫币列表
	 */
	public void getDataFromNet()
	{
		if(UIUtils.isNetworkAvailable(this))
		{
			viewRetryNetWork.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			String url = Urls.USER_GOLDS_URL;
			Map<String, String> params=UIUtils.generateParams(this);
			// The page number is sent as a decimal string, for example "1" on a refresh.
			params.put("page", ""+pageIndex);
			Map<String, String> encryParams= UIUtils.encryptionParams(params);
			//实例化请求
			GsonRequest<Response4MyIntegral> request=new GsonRequest<Response4MyIntegral>(url, params, Response4MyIntegral.class, new Response.Listener<Response4MyIntegral>() 
			{
				@Override
				public void onResponse(Response4MyIntegral response) 
				{
					Message msg=mHandler.obtainMessage();
					msg.what=success_code;
					msg.obj=response;
					mHandler.sendMessage(msg);
				}
			}, new Response.ErrorListener() 
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					mHandler.sendEmptyMessage(failure_code);
				}
			});
			// The request runs asynchronously; its outcome reaches the UI only through mHandler.
			mRequestQueue.add(request);
		}
		else
		{
			showToast(R.string.net_work_bad);
			// Offline, only the retry view stays visible and no request is sent.
			viewRetryNetWork.setVisibility(View.VISIBLE);
			my_integral_error_lay.setVisibility(View.GONE);
			my_integral_no_data_lay.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 数据处理
	 *
	 * @param bean
	 */
	protected void updateView(Response4MyIntegral bean)
	{
		//返回数据有效时才显示头部
		if (bean.data!=null&&bean.data.list!=null&&bean.data.list.rows!=null)
		{
			// pageIndex is advanced before the empty check: a first load goes from 1 to 2, so "no
			// rows and pageIndex==2" means page 1 itself was empty.
			mHeaderView.setVisibility(View.VISIBLE);
			//获取规则地址
			mUrl4Rule=bean.data.desc_url;
			//页码+1例如pageIndex=1,则此时需要请求第二页的数据
			pageIndex++;
			//下拉刷新时清除旧数据
			if (isRefreshFlag)
			{
				// Clearing only once and resetting the flag makes later pull-up pages append
				// instead of replacing.
				mDatas.clear();
				isRefreshFlag=false;
			}
			//首页数据为空
			if(bean.data.list.rows.size()==0 && pageIndex==2)
			{
				//隐藏下拉列表
				mListView.setVisibility(View.GONE);
				//同时显示空数据视图
 				my_integral_no_data_lay.setVisibility(View.VISIBLE);
			}
			else
			{
				//否则显示下拉列表
				mListView.setVisibility(View.VISIBLE);
				my_integral_no_data_lay.setVisibility(View.GONE);
				//更新时间显示
				String label = DateUtils.formatDateTime(this,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Stamps the pull header with the time of this successful load.
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				//数据添加到集合
				mDatas.addAll(bean.data.list.rows);
				//显示总积分
				tvAllScore.setText(bean.data.list.total_interal);
				mAdapter.notifyDataSetChanged();

			}
		}
		//不管是否为空,都更新下拉刷新状态	
		mListView.onRefreshComplete();
		//不足一页时不再支持上拉加载
		if (bean.data!=null&&bean.data.list!=null&&bean.data.list.rows!=null&&bean.data.list.rows.size()<10)
		{
			// A page of fewer than 10 rows, for example 7, is taken as the last page, so pull-up
			// loading is switched off.
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} 
	}

}
