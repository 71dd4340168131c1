/*
 * Shows the shared contract images one per page in a ViewPager, starting at the page given by the
 * "index" intent extra, with a row of dots marking the current page. initView builds every
 * ImageView and dot up front, one pair per entry of FkStepActivity.htImageList, so dot i and page
 * i share an index. The window fills the width and wraps its height, and tapping the background or
 * any image closes the screen.
 */
package com.mibenia.ko.find;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PactPagerActivity extends Activity {

    private ViewPager imagesPager;
    private LinearLayout rootLayout;
    /**
     * Pre-built page views, one per image; the adapter hands out and re-adds these same instances
     * instead of creating new ones.
     */
    private ArrayList<ImageView> pagerList;
    private ImagesPagerAdapter adapter;
    private ViewGroup dotsGroup;
    private int index;
    private Context context = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pact_pager_activity);
        // Sets the window to full width and content height once the layout is in place.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SystemBarUtil.SetStatusColor(PactPagerActivity.this, R.color.app_color_black);
        ActivityManage.getInstance().addActivity(PactPagerActivity.this);
        initView();


    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);

    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }
    private void initView() {
        // Start page chosen in the grid; getIntExtra returns -1 when no extra was passed.
        index = getIntent().getIntExtra("index", -1);
        rootLayout = (LinearLayout) findViewById(R.id.pact_pager_activity_root_layout);
        pagerList = new ArrayList<ImageView>();
        adapter = new ImagesPagerAdapter();
        dotsGroup = (ViewGroup) findViewById(R.id.pact_pager_activity_dots_linear);
        imagesPager = (ViewPager) findViewById(R.id.pact_pager_activity_iamge_pager);
        // Each image gets a dot and a page in the same order, so child i of dotsGroup matches page
        // i.
        for(int i =0;i<FkStepActivity.htImageList.size();i++){
            addPoint(i);
            ImageView imageView = new ImageView(context);
            Glide.with(this).load(FkStepActivity.htImageList.get(i)).fitCenter().into(imageView);
            pagerList.add(imageView);
        }
        imagesPager.setAdapter(adapter);
        imagesPager.setCurrentItem(index);
        // Recolours the dots after the start page is set, because addPoint marked only the first
        // dot as focused; for index 2 of 4 images, dots 0, 1 and 3 become normal and dot 2
        // focused.
        for(int i = 0;i<pagerList.size();i++){
            if(i==index){
                dotsGroup.getChildAt(i).setBackgroundResource(R.drawable.dot_focused);
            }else{
                dotsGroup.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
            }
        }

        imagesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pagerList.size(); i++) {
                    if (i == position) {
                        dotsGroup.getChildAt(i).setBackgroundResource(R.drawable.dot_focused);
                    } else {
                        dotsGroup.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class ImagesPagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return pagerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are keyed by the view itself, because instantiateItem returns the view it
            // added.
            return view ==o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The listener is set again each time the page is instantiated; tapping an image
            // closes the screen.
            View view = pagerList.get(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(view);
            return pagerList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached but stays in pagerList; it must be detached before
            // instantiateItem adds the same instance again, because a view that still has a parent
            // cannot be added.
            container.removeView(pagerList.get(position));
        }
    }

    private void addPoint(int pIndex){
        ImageView pointImageView = new ImageView(this);
        // Dot size and margins are raw pixel values, so their size on screen varies with display
        // density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20,20);
        layoutParams.setMargins(5,0,5,0);
        pointImageView.setLayoutParams(layoutParams);
        pointImageView.setBackgroundResource(R.drawable.dot_normal);
        if(pIndex==0){
            pointImageView.setBackgroundResource(R.drawable.dot_focused);
        }
        dotsGroup.addView(pointImageView);
    }
}
