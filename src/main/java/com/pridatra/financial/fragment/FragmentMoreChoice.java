/*
 * A screen that lists plan images from the plans endpoint and opens a plan's detail screen when a
 * row is tapped. onViewCreated makes the request queue and then calls initViews. initViews wires
 * the adapter, row clicks and retry view, then starts the first fetch if the network is up.
 * getDataFromNet posts the request and hands the reply to mHandler. mHandler drops late replies
 * and then shows the list, a re-login dialog that restarts the app, a server message, or the retry
 * view.
 */
package com.pridatra.financial.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.financial.adapter.CommonAdapter;
import com.pridatra.financial.adapter.ViewHolder;
import com.pridatra.financial.bean.Bean4Plan;
import com.pridatra.financial.response.Response4Plans;
import com.pridatra.financial.ui.Activity4PlanDetail;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FragmentMoreChoice extends BaseFragment implements View.OnClickListener {

    private static final String TAG = FragmentMoreChoice.class.getSimpleName();
    public ImageButton actionBarLeftArrow;
    public TextView actionBarTitle;
    public TextView actionBarRightTitle;
    private ListView mListView;
    private CommonAdapter<Bean4Plan> mAdapter;
    /**
     * Backing list shared with the adapter; row positions from the click listener index straight
     * into it.
     */
    private List<Bean4Plan> mDatas = new ArrayList<Bean4Plan>();
    private static final int success_code = 0;
    private static final int failure_code = 1;
    private RequestQueue mRequestQueue;
    private View viewRetryNetWork;

    public static FragmentMoreChoice newInstance(String text) {
        FragmentMoreChoice f = new FragmentMoreChoice();
        Bundle b = new Bundle();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_more_plans_layout, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The queue must exist before initViews, because initViews may call getDataFromNet at
        // once, and that adds to the queue.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The queue made in onViewCreated goes with the view.
        mRequestQueue.stop();
    }

    private void initViews(View view) {
        viewRetryNetWork = view.findViewById(R.id.viewRetryNetWork);
        actionBarTitle = (TextView) view.findViewById(R.id.tv_actionbar_title);
        actionBarLeftArrow = (ImageButton) view.findViewById(R.id.iv_actionbar_left_back);
        actionBarRightTitle = (TextView) view.findViewById(R.id.tv_actionbar_right_title);
        // INVISIBLE hides the back arrow and right title but keeps their layout space.
        actionBarLeftArrow.setVisibility(View.INVISIBLE);
        actionBarRightTitle.setVisibility(View.INVISIBLE);
        actionBarTitle.setText("产品分类");
        mListView = (ListView) view.findViewById(R.id.id_more_plans);
        mAdapter = new CommonAdapter<Bean4Plan>(getActivity(), mDatas,
                R.layout.item_plans_more_img_listview) {
            @Override
            public void convert(ViewHolder viewHolder, Bean4Plan t) {
                ImageView iv = viewHolder.getView(R.id.iv_plan_logo);
                // Each row shows only the plan's image, loaded from its original_image URL.
                ImageLoader.getInstance().displayImage(t.original_image, iv,
                        UIUtils.getImageLogoConfigWithoutRound());
            }
        };

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While offline, a tap only shows a toast and opens nothing.
                if (!UIUtils.isNetworkAvailable(getActivity())) {
                    showToast(getActivity(), R.string.net_work_bad);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), Activity4PlanDetail.class);
                    Bean4Plan bean = mDatas.get(position);
                    Bundle bundle = new Bundle();
                    // The tapped bean is passed whole as a serializable extra under PLAN_DATA_TAG
                    // for the detail screen to read.
                    bundle.putSerializable("PLAN_DATA_TAG", bean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });

        viewRetryNetWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry view hides itself only when the network is up. Otherwise it stays and
                // the tap does nothing.
                if (UIUtils.isNetworkAvailable(getActivity())) {
                    getDataFromNet();
                    viewRetryNetWork.setVisibility(View.GONE);
                }
            }
        });

        if(UIUtils.isNetworkAvailable(getActivity())){
            viewRetryNetWork.setVisibility(View.GONE);
            getDataFromNet();
        }else{
            showToast(getActivity(),R.string.net_work_bad);
            viewRetryNetWork.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When offline this only shows a toast and leaves the retry view unchanged. Successful replies
     * replace the whole list, so calling it again reloads rather than pages.
     */
    public void getDataFromNet() {
        if (!UIUtils.isNetworkAvailable(getActivity())) {
            showToast(getActivity(), R.string.net_work_bad);
        } else {
            String url = Urls.PLAN_URL;
            Map<String, String> params = UIUtils.generateParams(getActivity());
            GsonRequest<Response4Plans> request = new GsonRequest<Response4Plans>(url, params,
                    Response4Plans.class, new Response.Listener<Response4Plans>() {

                        @Override
                        public void onResponse(Response4Plans response) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = success_code;
                            msg.obj = response;
                            mHandler.sendMessage(msg);

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mHandler.sendEmptyMessage(failure_code);
                        }
                    });
            mRequestQueue.add(request);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity is dropped.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case success_code:
                    Response4Plans bean = (Response4Plans) msg.obj;
                    // Any non-zero err_code leaves the current rows in place.
                    if (bean.err_code == 0) {
                        updateView(bean);
                    }else {
                        if (bean.err_code == 1004) {
                            Dialog4LoginAgain dialog = new Dialog4LoginAgain(getActivity());
                            dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
                                
                                @Override
                                public void onclick() {
                                    // Unlike the investing list, which opens the login screen, OK
                                    // here restarts the app.
                                    UIUtils.restartApp(getActivity());
                                }
                            });
                            dialog.show();
                        }else {
                            showToast(getActivity(), bean.msg);
                        }
                    }
                    break;
                // A failed request offers the retry view, as being offline does.
                case failure_code:
                    viewRetryNetWork.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    };

    protected void updateView(Response4Plans bean) {
        // Replies that arrive after detaching are ignored, and a reply without a list leaves the
        // old rows.
        if (!isDetached()) {
            if (bean.data != null
                    && bean.data.list != null) {
                mDatas.clear();
                // 逆转数据
                Collections.reverse(bean.data.list);
                mDatas.addAll(bean.data.list);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

}
