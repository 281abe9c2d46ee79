/*
 * Shows a fixed-deposit tab page: it fetches one page model from a server, keeps a short-lived
 * local copy, and renders account figures, menu labels, banner and plan strips, a new-user offer
 * and a stack of tender cards. getDataFromNet can paint the cached response first and then posts a
 * Volley request. The request's listeners hand the result to mHandler, which calls updateView, the
 * single place that turns a response into views. Any action that needs a signed-in user stores the
 * clicked view in viewPreClick and starts login. onActivityResult then reloads and replays that
 * click, and the sign-in (punch) request reports back through the same handler.
 */
package com.pridatra.financial.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.financial.adapter.Adapter4EarnMoney;
import com.pridatra.financial.adapter.CommonAdapter;
import com.pridatra.financial.adapter.ViewHolder;
import com.pridatra.financial.bean.Bean4Banner;
import com.pridatra.financial.bean.Bean4Earn;
import com.pridatra.financial.bean.Bean4Menu;
import com.pridatra.financial.bean.Bean4Plan;
import com.pridatra.financial.bean.Bean4Tender;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.bean.Model4FixDeposit;
import com.pridatra.financial.response.Response4FixDepositTabDatas;
import com.pridatra.financial.response.Response4Punch;
import com.pridatra.financial.ui.Activity4AccountSetting;
import com.pridatra.financial.ui.Activity4BuyTender;
import com.pridatra.financial.ui.Activity4Login;
import com.pridatra.financial.ui.Activity4MainEntrance;
import com.pridatra.financial.ui.Activity4Message;
import com.pridatra.financial.ui.Activity4MyRedBagRecords;
import com.pridatra.financial.ui.Activity4PlanDetail;
import com.pridatra.financial.ui.Activity4TenderDetail;
import com.pridatra.financial.ui.Activity4ToOpenAccount;
import com.pridatra.financial.ui.Activity4Webview;
import com.pridatra.financial.utils.ACache;
import com.pridatra.financial.utils.Enum4DataFrom;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.ChildViewPager;
import com.pridatra.financial.views.Dialog4MoreCoins;
import com.pridatra.financial.views.LabelView;
import com.pridatra.umeng.feedback.UMengFeedbackActivity;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @name 定期tab页
 */
public class FragmentFixDeposit extends BaseFragment
		implements OnClickListener {

	private static final String TAG = FragmentFixDeposit.class.getSimpleName();
	private static final String ARG_TEXT = "text";
	/**
	 * Cache key for the last server response; getDataFromNet reads it and updateView writes it, so
	 * both must use this same key.
	 */
	private static final String FIX_LOCAL_CACHE = "fix_local_cache11";
	
	//request id
	public static final int requestCode_login = 90;
	
	//handler flag
	private static final int code_success = 0;
	/**
	 * These what codes pick the branch in mHandler: 0 and 1 come from the page load, 2 and 3 from
	 * the sign-in request, so the values must stay distinct.
	 */
	private static final int code_failure = 1;
	private static final int sign_success = 2;
	private static final int sign_failure = 3;
	
	//view block field
	private TextView tv_btn_myredpaper,tv_btn_invite,tv_btn_class;
	/**
	 * tvTips4Visitor shows the server's tips text when the response carries no account.
	 */
	private TextView tv_btn_signature,tvTips4Visitor;
	private View llMyRedPaper,llInvite,llClass,llSignature;
	private View view4MessageArea;
	private ChildViewPager mViewPager4ShowEarn;
	private PullToRefreshScrollView mScrollview4All;
	private ProgressBar pbLoading;
	private View titleRightDotView;
	private HListView mHlistview4Banner;
	private HListView mHlistview4Plan;
	private ImageView mTitleHeadImg;
	private TextView tvLogin;
	private LinearLayout mContent;
	/**
	 * llNewUserProduce is shown or hidden by whether the model has a new_tender; view4MorePlans
	 * asks the host activity to switch tabs.
	 */
	private View llNewUserProduce,view4MorePlans;
	
	/**
	 * data field
	 */
	private View viewPreClick;//存储上次点击的view
	/**
	 * Login prompt area; it is visible exactly when the account tiles are hidden, in both initView
	 * and updateView.
	 */
	private View view4TipLogin;
	/**
	 * Built in onViewCreated and stopped in onDestroyView, so its lifetime matches the view, not
	 * the fragment.
	 */
	private RequestQueue mRequestQueue;
	
	/**
	 * Backing list for mAdapter4Banner. updateView refills it in place with clear and addAll and
	 * then notifies that adapter, so the list object itself is never swapped.
	 */
	private List<Bean4Banner> mDatas4Banner = new ArrayList<Bean4Banner>();
	private CommonAdapter<Bean4Banner> mAdapter4Banner;
	private List<Bean4Plan> mDatas4Plan = new ArrayList<Bean4Plan>();
	private CommonAdapter<Bean4Plan> mAdapter4Plan;
	/**
	 * Holds the four account tiles that updateView rebuilds each time an account is present.
	 */
	private List<Bean4Earn> mDatas4EarnMoney = new ArrayList<Bean4Earn>();
	private Adapter4EarnMoney mAdapter4EarnMoney;
	/**
	 * Stays null until the first non-null response reaches updateView. That null is what makes
	 * updateView refill banners and plans, and onClick checks it before reading menu links.
	 */
	private Model4FixDeposit mBean4Content;

	/**
	 * Handler that applies request results to the UI. The isAdded check drops any result that
	 * arrives after the fragment has left its activity, so the views and getActivity() are only
	 * touched while attached. The title progress bar is hidden and a pull refresh ends for every
	 * message, whether it reports success or failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(FragmentFixDeposit.this != null && FragmentFixDeposit.this.isAdded()){
				//fragment is detached or not
				pbLoading.setVisibility(View.GONE);
				mScrollview4All.onRefreshComplete();//停止刷新
				switch (msg.what) {
				case code_success:
					// The cast holds because code_success is only sent by the page-load listener,
					// with its parsed response as obj.
					Response4FixDepositTabDatas bean = (Response4FixDepositTabDatas)msg.obj;
					updateView(Enum4DataFrom.SERVER,bean);
					break;
				case code_failure:
					// isFinishing guards against showing a toast on an activity that is closing.
					if(!getActivity().isFinishing())
					showToast(getActivity(), "加载失败");
					break;
				case sign_success:
					Response4Punch response = (Response4Punch) msg.obj;
					// A non-zero err_code shows the server's message. Zero with data opens the
					// reward dialog with data.amount, and zero without data shows nothing.
					if(response.err_code != 0){
						if(!getActivity().isFinishing())
						showToast(getActivity(), response.msg);
					}else{
						if(response.data != null){
							Dialog4MoreCoins dialog = new Dialog4MoreCoins(getActivity(), response.data.amount);
							dialog.show();
						}
					}
					break;
				case sign_failure:
					if(!getActivity().isFinishing())
					showToast(getActivity(), "签到失败");
					break;
				default:
					break;
				}	
			}
		};
	};
	
	
	
	/**
	 * @return A new instance of fragment FragmentFixDeposit.
	 */
	public static FragmentFixDeposit newInstance(String text) {
		// The text goes into the arguments Bundle, so it survives when the framework recreates the
		// fragment through the empty constructor.
		FragmentFixDeposit f = new FragmentFixDeposit();
		Bundle args = new Bundle();
		args.putString(ARG_TEXT, text);
		f.setArguments(args);

		return f;
	}

	/**
	 * A public no-argument constructor is required for the framework to re-create the fragment
	 * after a process or configuration restart.
	 */
	public FragmentFixDeposit() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the framework attaches the returned view to the container
		// itself.
		View v = inflater.inflate(R.layout.fragment_fix_deposit, container,
				false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cache and queue must exist before getDataFromNet runs; onResume calls it only after
		// this point in the lifecycle.
		mCache = ACache.get(getActivity());
		mRequestQueue = Volley.newRequestQueue(getActivity());
		initView(view);
	}

	/**
	 * 网络数据请求
	 */
	private void getDataFromNet(boolean useCache) {
		// When offline, only a toast is shown and a pull ends. Neither the cache nor the network is
		// consulted, so the page keeps whatever it already displays.
		if(!UIUtils.isNetworkAvailable(getActivity())){
			showToast(getActivity(), R.string.net_work_bad);
			mScrollview4All.onRefreshComplete();
		}else{
			//缓存
			if(useCache){
				// With useCache the stored response is painted at once and the network request
				// still follows, so updateView can run twice in one load: CACHE first, then
				// SERVER. The cached pass counts as the first content, so it is the pass that
				// fills banners and plans.
				Response4FixDepositTabDatas bean = (Response4FixDepositTabDatas)mCache.getAsObject(FIX_LOCAL_CACHE);
				if(bean != null){
					updateView(Enum4DataFrom.CACHE,bean);
				}
			}
			
			// Both outcomes end in mHandler, which hides this progress bar again.
			pbLoading.setVisibility(View.VISIBLE);
			
			//设置下拉刷新的标签
			String label = DateUtils.formatDateTime(
					getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// The label records when this load was started and is shown in the pull header.
			mScrollview4All.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Each call sets a new listener that replaces the previous one. While refreshing, it
			// shows the title progress bar in place of the library's own header.
			mScrollview4All.setOnPullEventListener(new OnPullEventListener<ScrollView>() {
				public void onPullEvent(PullToRefreshBase<ScrollView> refreshView,
						PullToRefreshBase.State state,
						PullToRefreshBase.Mode direction) {
					System.out.println(state);
					if(state == PullToRefreshBase.State.REFRESHING){
						pbLoading.setVisibility(View.VISIBLE);
						mScrollview4All.getMyHeaderLayout().setVisibility(View.GONE);
					}else{
						pbLoading.setVisibility(View.GONE);
					}
				}
			});
			
			String url = Urls.FIX_DEPOSIT_URL;
			// Parameters come from UIUtils.generateParams; the same helper feeds the sign-in POST.
			Map<String, String> params = UIUtils.generateParams(getActivity());
			GsonRequest<Response4FixDepositTabDatas> request = new GsonRequest<Response4FixDepositTabDatas>(
					url, params,Response4FixDepositTabDatas.class,
					new Listener<Response4FixDepositTabDatas>() {
						@Override
						public void onResponse(Response4FixDepositTabDatas bean) {
							System.out.println(bean.toString());
							// Both outcomes go through mHandler, so the isAdded check and the end
							// of the pull are handled in one place.
							Message msg = mHandler.obtainMessage();
							msg.what = code_success;
							msg.obj = bean;
							mHandler.sendMessage(msg);
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mHandler.sendEmptyMessage(code_failure);
						}
					});
			mRequestQueue.add(request);
		}
	}
	

	/**
	 * Looks up every view once and points the tile, title and message clicks at this fragment's
	 * onClick. It then builds the two strip adapters over the shared lists and sets the pull mode
	 * from whether a user is stored.
	 */
	private void initView(View view) {
		titleRightDotView=view.findViewById(R.id.titleRightDotView);
		mScrollview4All = (PullToRefreshScrollView) view.findViewById(R.id.floorScrollView);
		//for block view init
		tv_btn_myredpaper = (TextView) view.findViewById(R.id.tv_btn_myredpaper);
		tv_btn_invite = (TextView) view.findViewById(R.id.tv_btn_invite);
		tv_btn_class = (TextView) view.findViewById(R.id.tv_btn_class);
		tv_btn_signature = (TextView) view.findViewById(R.id.tv_btn_signature);
		tvTips4Visitor = (TextView) view.findViewById(R.id.loginTipsTV);
		
		view4MessageArea = view.findViewById(R.id.rl_my_message_area);
		view4MessageArea.setOnClickListener(this);
		
		pbLoading = (ProgressBar) view.findViewById(R.id.titleProgressBar);
		pbLoading.setVisibility(View.GONE);
		
		
		view4MorePlans = view.findViewById(R.id.tv_more_plans);
		view4MorePlans.setOnClickListener(this);
		
		mContent = (LinearLayout) view.findViewById(R.id.plans_more_content);
		llNewUserProduce = view.findViewById(R.id.ll_new_user_produce);
		
		llMyRedPaper = view.findViewById(R.id.ll_my_red_paper);
		llInvite = view.findViewById(R.id.ll_btn_invite);
		llClass= view.findViewById(R.id.ll_btn_class);
		llSignature = view.findViewById(R.id.ll_btn_signature);
			
		llMyRedPaper.setOnClickListener(this);
		llInvite.setOnClickListener(this);
		llClass.setOnClickListener(this);
		llSignature.setOnClickListener(this);
		
		mHlistview4Banner = (HListView) view.findViewById(R.id.id_hlv_banner);
		mHlistview4Plan = (HListView) view.findViewById(R.id.id_hlv_plan);
		
		mTitleHeadImg = (ImageView) view.findViewById(R.id.titleHeadImg);
		mTitleHeadImg.setOnClickListener(this);
		
		tvLogin = (TextView) view.findViewById(R.id.loginBtn);
		tvLogin.setOnClickListener(this);
		
		mViewPager4ShowEarn = (ChildViewPager) view.findViewById(R.id.id_vp_earn_show);
		
		view4TipLogin = view.findViewById(R.id.loginTipsLayout);
		
		mViewPager4ShowEarn.setParentView(mScrollview4All);
		// convert tags each banner image with its bean, and the click listener reads that tag
		// back. A recycled row therefore opens the banner it currently shows, not the one it was
		// first built for.
		mAdapter4Banner = new CommonAdapter<Bean4Banner>(getActivity(),mDatas4Banner,R.layout.item_banner_layout) {
			@Override
			public void convert(ViewHolder holder, Bean4Banner bean) {
				ImageView ivBanner = holder.getView(R.id.iv_banner_logo);
				ImageLoader.getInstance().displayImage(bean.original_image, ivBanner,UIUtils.getImageLogoConfigWithoutRound());
				ivBanner.setTag(bean);
				LabelView labelView = holder.getView(R.id.iv_banner_label);
				// A banner always gets a label: flag_text if it is non-empty, otherwise "Hot".
				if(!TextUtils.isEmpty(bean.flag_text)){
					labelView.setVisibility(View.VISIBLE);
					labelView.setText(bean.flag_text);
				}else{
					labelView.setVisibility(View.VISIBLE);
					labelView.setText("Hot");
				}
				ivBanner.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bean4Banner bean = (Bean4Banner) v.getTag();
						if(bean != null){
							//open up grall webview
							Intent intent = new Intent(getActivity(), Activity4Webview.class);
							intent.putExtra("Title_PARAMS", bean.title);
							intent.putExtra("URL_PARAMS", bean.link_url);
							intent.putExtra("Share_flag_PARAMS", true);
							startActivity(intent);
						}
					}
				});
			}
		};
		mHlistview4Banner.setAdapter(mAdapter4Banner);
		
		mAdapter4Plan = new CommonAdapter<Bean4Plan>(getActivity(),mDatas4Plan,R.layout.item_plan_layout) {

			@Override
			public void convert(ViewHolder holder, Bean4Plan bean) {
				ImageView ivPlan = holder.getView(R.id.iv_plan_logo);
				ImageLoader.getInstance().displayImage(bean.original_image, ivPlan,UIUtils.getImageLogoConfigWithoutRound());
				ivPlan.setTag(bean);
			}
		};
		
		mHlistview4Plan.setAdapter(mAdapter4Plan);
		// position indexes mDatas4Plan directly, which works because the plan adapter was built
		// over that same list.
		mHlistview4Plan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Activity4PlanDetail.class);
				Bean4Plan bean = mDatas4Plan.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("PLAN_DATA_TAG", bean);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		// A manual pull passes false, so it skips the cache and waits for the server.
		mScrollview4All.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getDataFromNet(false);
			}
		});
		
		// This is only the starting state. Each updateView sets the prompt and the pull mode again
		// from whether the response has an account.
		if(UIUtils.getUserInfo(getActivity()) != null){
			view4TipLogin.setVisibility(View.GONE);
			mScrollview4All.setMode(Mode.PULL_FROM_START);
		}else{
			view4TipLogin.setVisibility(View.VISIBLE);
			mScrollview4All.setMode(Mode.DISABLED);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads with the cache, including a return from any screen this fragment
		// opened.
		getDataFromNet(true);
	}
	
	public void updateView(Enum4DataFrom fromFlag, Response4FixDepositTabDatas bean) {
		// isDetached keeps a late result from touching views once the fragment has left its
		// activity.
		if(!isDetached()){
			if(bean != null && bean.data != null){
				if(Enum4DataFrom.SERVER == fromFlag){
					// Only SERVER data is written back, so a cached pass never re-stores its own
					// copy. The third argument, 300, is the entry's lifetime as ACache takes it.
					mCache.put(FIX_LOCAL_CACHE, bean,300);
				}
				//更新整体view
				boolean updateAllFlag = false;
				// true only when nothing has been shown yet. Later responses update text, tiles
				// and cards but leave the banner and plan strips as they are.
				if(mBean4Content == null){
					updateAllFlag = true;
				}
				mBean4Content = bean.data;
				// A present account means a signed-in view. It gets four tiles in a fixed order
				// (balance, principal due, interest due, frozen) and a new adapter each time, and
				// pull to refresh is turned on.
				if(mBean4Content.account != null){
					mDatas4EarnMoney.clear();
					mViewPager4ShowEarn.setVisibility(View.VISIBLE);
					view4TipLogin.setVisibility(View.GONE);
					Bean4Earn temp = new Bean4Earn();
					temp.title = "账户余额(元)";
					temp.money = mBean4Content.account.available;
					mDatas4EarnMoney.add(temp);
					Bean4Earn temp1 = new Bean4Earn();
					temp1.title = "待收本金(元)";
					temp1.money = mBean4Content.account.user_collect_principal;
					mDatas4EarnMoney.add(temp1);
					Bean4Earn temp2 = new Bean4Earn();
					temp2.title = "待收利息(元)";
					temp2.money = mBean4Content.account.collect_interest;
					mDatas4EarnMoney.add(temp2);
					Bean4Earn temp3 = new Bean4Earn();
					temp3.title = "冻结金额(元)";
					temp3.money = mBean4Content.account.freeze;
					mDatas4EarnMoney.add(temp3);
					mAdapter4EarnMoney = new Adapter4EarnMoney(getActivity(),
							mDatas4EarnMoney,mViewPager4ShowEarn);
					mViewPager4ShowEarn.setAdapter(mAdapter4EarnMoney);
					mAdapter4EarnMoney.notifyDataSetChanged();
					mScrollview4All.setMode(Mode.PULL_FROM_START);
				}else{
					mViewPager4ShowEarn.setVisibility(View.GONE);
					view4TipLogin.setVisibility(View.VISIBLE);
					tvTips4Visitor.setText(mBean4Content.tips);
					mScrollview4All.setMode(Mode.DISABLED);
				}
				//更新菜单
				Bean4Menu beanRed = null;
				// Each lookup takes the first menu item whose position matches its key. If no item
				// matches, the label keeps its layout text. Every item needs a non-null position
				// because equals is called on it.
				for(Bean4Menu item : mBean4Content.menu){
					if(item.position.equals("activity")){
						beanRed = item;
						break;
					}
				}
				if(beanRed != null){
					tv_btn_myredpaper.setText(beanRed.title);
				}
				//更新课堂
				Bean4Menu beanClass =null;
				for(Bean4Menu item : mBean4Content.menu){
					if(item.position.equals("class")){
						beanClass = item;
						break;
					}
				}
				if(beanClass != null){
					tv_btn_class.setText(beanClass.title);
				}
				//更新邀请
				Bean4Menu beanInvite = null;
				for(Bean4Menu item : mBean4Content.menu){
					if(item.position.equals("friends")){
						beanInvite = item;
						break;
					}
				}
				if(beanInvite != null){
					tv_btn_invite.setText(beanInvite.title);
				}
				//更新签到
				Bean4Menu beanSign = null;
				for(Bean4Menu item : mBean4Content.menu){
					if(item.position.equals("signature")){
						beanSign = item;
						break;
					}
				}
				if(beanSign != null){
					tv_btn_signature.setText(beanSign.title);
				}
				//更新banner和plan
				if(updateAllFlag){
					mDatas4Banner.clear();
				    //reverse list
					if(mBean4Content.plan != null){
						// The reversal works in place on the model's own list, so plans [A, B, C]
						// are shown as C, B, A.
						Collections.reverse(mBean4Content.plan);
					}
					// banners must be non-null here, since addAll is called on it without a check.
					mDatas4Banner.addAll(mBean4Content.banners);
					mDatas4Plan.clear();
					if(mBean4Content.plan != null){
						mDatas4Plan.addAll(mBean4Content.plan);
					}
					mAdapter4Banner.notifyDataSetChanged();
					mAdapter4Plan.notifyDataSetChanged();
				}
				//new tender view
				if(mBean4Content.new_tender != null){
					TextView tvRate = (TextView) llNewUserProduce.findViewById(R.id.tv_plus_rate);
					TextView tvMonth = (TextView) llNewUserProduce.findViewById(R.id.tv_month);
					TextView tvLimitAmount = (TextView) llNewUserProduce.findViewById(R.id.tv_limit_amount);
					View view4Detail = llNewUserProduce.findViewById(R.id.ll_go_to_new_tender_detail);
					// The tender rides on the view's tag, so the detail click always opens the
					// tender from the latest update.
					view4Detail.setTag(mBean4Content.new_tender);
					view4Detail.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), Activity4TenderDetail.class);
							Bean4Tender bean = (Bean4Tender) v.getTag();
							if(bean != null){
								Bundle bundle = new Bundle();
								bundle.putSerializable("tender_data_flag", bean);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					});
					View tvTenderTips = llNewUserProduce.findViewById(R.id.tv_new_tender_url);
					OnClickListener listener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							//open up grall webview
							Intent intent = new Intent(getActivity(), Activity4Webview.class);
							intent.putExtra("Title_PARAMS", "新手指南");
							// help_url is read from mBean4Content when the user clicks, not when
							// this runs, so it follows the newest model.
							intent.putExtra("URL_PARAMS", mBean4Content.new_tender.help_url);
							startActivity(intent);
						}
					};
					tvTenderTips.setOnClickListener(listener);
					// A rate of 8.5 shows as "8.5%", and month and limit get the month and yuan
					// suffixes in the same way.
					tvRate.setText(new StringBuilder().append(mBean4Content.new_tender.rate).append("%").toString());
					tvMonth.setText(new StringBuilder().append(mBean4Content.new_tender.month).append("个月").toString());
					tvLimitAmount.setText(new StringBuilder().append(mBean4Content.new_tender.limit_amount).append("元").toString());
					if(!getActivity().isFinishing()){
						Typeface customFontThin = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
						tvRate.setTypeface(customFontThin);
					}
					llNewUserProduce.setVisibility(View.VISIBLE);
				}else{
					llNewUserProduce.setVisibility(View.GONE);
				}
				// One card per tender, keyed by tender.id as the view tag in mContent. An existing
				// card is found with findViewWithTag (which compares tags with equals) and filled
				// again; otherwise a new card is inflated and appended.
				if(mBean4Content.tends != null){
					DecimalFormat df = new DecimalFormat(".##");
					for(Bean4Tender tender : mBean4Content.tends){
						Typeface customFontThin = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
						View view4Plan = mContent.findViewWithTag(tender.id);
						if(view4Plan == null){
							view4Plan = View.inflate(getActivity(), R.layout.fix_tab_detail_plan_part, null);
							view4Plan.setTag(tender.id);
							mContent.addView(view4Plan);
						}
						View view4Content = view4Plan.findViewById(R.id.rl_content_area);
						TextView tvTitle = (TextView) view4Plan.findViewById(R.id.main_property_list_item_title);
						TextView tvPlusRate = (TextView) view4Plan.findViewById(R.id.tv_plus_rate);
						TextView tvMonth = (TextView) view4Plan.findViewById(R.id.tv_month);
						TextView tvRemainAccount = (TextView) view4Plan.findViewById(R.id.tv_remain_amount);
						TextView tvProgress = (TextView) view4Plan.findViewById(R.id.progress_num);
						ProgressBar progress = (ProgressBar) view4Plan.findViewById(R.id.id_detail_progress);
						TextView tvBtnBuy = (TextView) view4Plan.findViewById(R.id.id_btn_buy_tender);
						// The buy button, content area and title area all carry the current
						// tender, so their listeners read it when clicked rather than capturing it
						// here.
						tvBtnBuy.setTag(tender);
						view4Content.setTag(tender);
						View view4TitleArea = view4Plan.findViewById(R.id.rl_tender_title_area);
						view4TitleArea.setTag(tender);
						view4Content.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), Activity4TenderDetail.class);
								Bean4Tender bean = (Bean4Tender) v.getTag();
								if(bean != null){
									Bundle bundle = new Bundle();
									bundle.putSerializable("tender_data_flag", bean);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						});
						view4TitleArea.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), Activity4TenderDetail.class);
								Bean4Tender bean = (Bean4Tender) v.getTag();
								if(bean != null){
									Bundle bundle = new Bundle();
									bundle.putSerializable("tender_data_flag", bean);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						});
						tvTitle.setText(tender.name);
						tvPlusRate.setText(new StringBuilder().append(tender.rate).append("%").toString());
						tvMonth.setText(tender.month);
						tvRemainAccount.setText(tender.remain_amount);
						tvPlusRate.setTypeface(customFontThin);
						tvMonth.setTypeface(customFontThin);
						tvRemainAccount.setTypeface(customFontThin);
						tvProgress.setText(new StringBuilder().append(tender.progress).append("%").toString());
						// The bar takes the progress cast to int, so 99.9 draws as 99 while the
						// text reads "99.9%".
						progress.setProgress((int)tender.progress);
						// Status "0" enables buying. "1", "2" and "3" set a state label and
						// disable the button, and any other value disables it without changing the
						// text.
						if("0".equals(tender.status)){
							tvBtnBuy.setEnabled(true);
						}else{
							if("1".equals(tender.status)){
								tvBtnBuy.setText("回款中");
							}else if("2".equals(tender.status)){
								tvBtnBuy.setText("已结清");
							}else if("3".equals(tender.status)){
								tvBtnBuy.setText("已满额");
							}
							tvBtnBuy.setEnabled(false);
						}
						tvBtnBuy.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// If no user is stored, the click goes to login and is replayed
								// afterwards. If the stored user has is_id_card "0", it goes to
								// account opening; otherwise to purchase with the tagged tender.
								if(UIUtils.getUserInfo(getActivity()) != null){
									Bean4UserInfo user = UIUtils.getUserInfo(getActivity());
									if(user.is_id_card.equals("0")){
										//开户
										Intent intent = new Intent(getActivity(), Activity4ToOpenAccount.class);
										startActivity(intent);
									}else{
										Bean4Tender tender = (Bean4Tender)v.getTag();
										Intent intent = new Intent(getActivity(), Activity4BuyTender.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("Tender_data_flag", tender);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								}else{
									viewPreClick = v;
									Intent intent = new Intent(getActivity(), Activity4Login.class);
									startActivityForResult(intent, requestCode_login);
								}
							}
						});
						// Shows the unread dot when the model's message_id is non-empty, not "0",
						// and differs from the stored last id. For example, stored "12" against
						// new "13" shows it. Both ids must parse as int. This check only runs when
						// tends is non-null and has at least one entry.
						if(!TextUtils.isEmpty(mBean4Content.message_id)&& !mBean4Content.message_id.equals("0")){//message by default
							String cacheStr = UIUtils.getLastMessageId(getActivity());
							if(TextUtils.isEmpty(cacheStr)){
								titleRightDotView.setVisibility(View.VISIBLE);
							}else{
								int cacheInt = Integer.parseInt(cacheStr);
								int newsInt = Integer.parseInt(mBean4Content.message_id);
								if(cacheInt != newsInt){
									titleRightDotView.setVisibility(View.VISIBLE);
								}else{
									titleRightDotView.setVisibility(View.INVISIBLE);
								}
							}
						}else{
							titleRightDotView.setVisibility(View.INVISIBLE);
						}
					}//for
					// The contact footer is tagged "feedback", so it is inflated and added only
					// once, however many updates run.
					View view4feedBack = mContent.findViewWithTag("feedback");
					if(view4feedBack == null){
						view4feedBack = View.inflate(getActivity(), R.layout.fragment_fixed_bottom_contacts_us, null);
						view4feedBack.setTag("feedback");
						View view4Click = view4feedBack.findViewById(R.id.ll_go_to_feedback);
						view4Click.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(getActivity(), UMengFeedbackActivity.class);
								startActivity(i);
							}
						});
						mContent.addView(view4feedBack);
					}
				}//if
			}else{
				// A null response or null data changes nothing on screen and is only logged.
				LogF.d(TAG, "定期数据返回为null fixdeposit  bean is null");
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The queue made in onViewCreated goes with the view.
		mRequestQueue.stop();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. Branches that need a signed-in user keep v in viewPreClick before
		// starting login, so onActivityResult can replay it.
		int id = v.getId();
		switch (id) {
		case R.id.loginBtn:
			Intent intent = new Intent(getActivity(), Activity4Login.class);
			startActivityForResult(intent, requestCode_login);
			break;
		case R.id.ll_my_red_paper:
			if(UIUtils.getUserInfo(getActivity()) != null){
				Intent intent2 = new Intent(getActivity(), Activity4MyRedBagRecords.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("", "");
				intent2.putExtras(bundle);
				startActivity(intent2);
			}else{
				viewPreClick = v;
				Intent intent1 = new Intent(getActivity(), Activity4Login.class);
				startActivityForResult(intent1, requestCode_login);
			}
			break;
		case R.id.ll_btn_invite:
			// Invite does nothing until a model with a menu is loaded. Only after that does it
			// check for a user and open the "friends" link.
			if(mBean4Content != null && mBean4Content.menu != null){
				if(UIUtils.getUserInfo(getActivity()) != null){
					Bean4Menu bean = null;
					for(Bean4Menu item : mBean4Content.menu){
						if(item.position.equals("friends")){
							bean = item;
							break;
						}
					}
					if(bean != null){
						//open up grall webview
						Intent inte = new Intent(getActivity(), Activity4Webview.class);
						inte.putExtra("Title_PARAMS", "邀请好友");
						inte.putExtra("Share_flag_PARAMS", true);
						inte.putExtra("URL_PARAMS", bean.link_url);
						startActivity(inte);
					}
				}else{
					viewPreClick = v;
					Intent intent1 = new Intent(getActivity(), Activity4Login.class);
					startActivityForResult(intent1, requestCode_login);
				}
			}
			break;
		case R.id.ll_btn_class:
			// The class link needs no sign-in, only a loaded menu that has a "class" item.
			if(mBean4Content != null && mBean4Content.menu != null){
				Bean4Menu beanClass = null;
				for(Bean4Menu item : mBean4Content.menu){
					if(item.position.equals("class")){
						beanClass = item;
						break;
					}
				}
				if(beanClass != null){
					//open up grall webview
					Intent inte = new Intent(getActivity(), Activity4Webview.class);
					inte.putExtra("Title_PARAMS", "理财课堂");
					inte.putExtra("Share_flag_PARAMS", true);
					inte.putExtra("URL_PARAMS", beanClass.link_url);
					startActivity(inte);
				}
			}
			break;
		case R.id.ll_btn_signature:
			goToSignature(v);
			break;
		case R.id.titleHeadImg:
			if(UIUtils.getUserInfo(getActivity()) != null){
				Intent intent4 = new Intent(getActivity(), Activity4AccountSetting.class);
				startActivity(intent4);
			}else{
				viewPreClick = v;
				Intent intent3 = new Intent(getActivity(), Activity4Login.class);
				startActivityForResult(intent3, requestCode_login);
			}
			break;
		case R.id.rl_my_message_area:
			// The dot is hidden before the message screen opens. The next updateView sets it again
			// from the message id comparison.
			titleRightDotView.setVisibility(View.GONE);
			Intent intent5 = new Intent(getActivity(),Activity4Message.class);
			startActivity(intent5);
			break;
		case R.id.tv_more_plans:
			// The host activity must be Activity4MainEntrance, or this cast throws.
			Activity4MainEntrance activ = (Activity4MainEntrance) getActivity();
			activ.checkTabMoreChoice();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Starts login with the tile remembered if no user is stored. Otherwise it POSTs to the
	 * sign-in URL and lets mHandler show the result.
	 */
	private void goToSignature(View v) {
		Bean4UserInfo user = UIUtils.getUserInfo(getActivity());
		if(user == null){
			viewPreClick = v;
			Intent intent3 = new Intent(getActivity(), Activity4Login.class);
			startActivityForResult(intent3, requestCode_login);
		}else{
			String url = Urls.PUNCH_URL;
			GsonRequest<Response4Punch> request = new GsonRequest<Response4Punch>(
					Method.POST, url, Response4Punch.class, new Listener<Response4Punch>() {
						@Override
						public void onResponse(Response4Punch response) {
							// Message.obtain leaves the target unset; sendMessage sets it to
							// mHandler.
							Message msg = Message.obtain();
							msg.what = sign_success;
							msg.obj = response;
							mHandler.sendMessage(msg);
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mHandler.sendEmptyMessage(sign_failure);
						}
					}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> maps = UIUtils.generateParams(getActivity());
					return maps;
				}
			};
			mRequestQueue.add(request);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from a login that this fragment started triggers a reload and a
		// replayed click.
		if (requestCode == requestCode_login && resultCode == Activity.RESULT_OK) {
			// refresh fragment data
			getDataFromNet(true);
			// 设置view
			if(viewPreClick != null){
				// performClick runs the stored listener at once; if login stored the user, it now
				// takes the signed-in branch. Clearing the field afterwards keeps a later login
				// from replaying it again.
				viewPreClick.performClick();
				viewPreClick = null;
			}
		}
	}

}//class end
