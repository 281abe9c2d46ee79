/*
 * Shows three swipeable intro pages, and the button on the last page opens Activity4MainEntrance.
 * onCreate hides the action bar, stores a "first_use_app" entry in mCache and builds the pages.
 * The inner PagerAdapter adds and removes those same inflated views as the pager needs them and
 * sets up the button on the final page.
 */
package com.pridatra.financial.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 新用户使用介绍界面
 */
public class Activity4NewUserIntroduce extends BaseActivity {
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private List<View> mDatas = new ArrayList<View>();// viewPager中数据源
    private int[] ivIds = { R.drawable.iv_introduce01, R.drawable.iv_introduce02, R.drawable.iv_introduce03 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionbarView.setVisibility(View.GONE);
        setContentView(R.layout.activity_new_user_introduce);
        // This entry is written on every creation of this screen, before any page is shown.
        mCache.put("first_use_app", "value");
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.vp_new_user_introduce);
        View view1 = View.inflate(this, R.layout.item_new_user_introduce_1, null);
        View view2 = View.inflate(this, R.layout.item_new_user_introduce_2, null);
        View view3 = View.inflate(this, R.layout.item_new_user_introduce_3, null);
        mDatas.add(view1);
        mDatas.add(view2);
        mDatas.add(view3);
        // The adapter holds mDatas itself, so its count is the three views added above.
        mAdapter = new ViewPagerAdapter(this, mDatas);
        mViewPager.setAdapter(mAdapter);
    }

    class ViewPagerAdapter extends PagerAdapter {

        private Context mContext;
        private List<View> viewLists;

        public ViewPagerAdapter(Context context, List<View> list) {
            this.mContext = context;
            this.viewLists = list;
        }

        @Override
        public int getCount() {
            return viewLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check finds
            // the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(viewLists.get(position), 0);
            View contentView = viewLists.get(position);
            ImageView view = (ImageView) contentView.findViewById(R.id.iv_introduce);
            TextView tvBtn = (TextView) contentView.findViewById(R.id.tv_introduce_btn);
            // Only the last page, index 2 of three, shows the button; the others hide it. The
            // button opens the main entrance and finishes this activity, so Back does not return
            // to the intro.
            if (position == viewLists.size()-1) {
                tvBtn.setVisibility(View.VISIBLE);
                tvBtn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Activity4NewUserIntroduce.this, Activity4MainEntrance.class);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                tvBtn.setVisibility(View.GONE);
            }
            return viewLists.get(position);
        }

        /**
         * Removes the view that instantiateItem handed back. The view stays in mDatas, so it can
         * be added again when its page returns.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }
    }
}
