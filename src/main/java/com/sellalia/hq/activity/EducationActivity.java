/*
 * Intro screen that pages through the images in ImgIds.OP_INTRO with a row of indicator dots.
 * initView builds one padded ImageView page and one dot per image. initListener hands those pages
 * to MyPagerAdapter and the dots to MyPagerListener, so both lists must already be filled when it
 * runs. initData sets the title and a white background on the video view, and it needs the views
 * found in initView. The back view finishes the activity.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.ImgIds;

import java.util.ArrayList;
import java.util.List;

public class EducationActivity extends BaseActivity{

    private TextView backView;
    private TextView titleView;
    private LinearLayout videoView;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    /**
     * Parallel to dotViews: index i in both lists belongs to image i of OP_INTRO, so the two lists
     * always have the same length.
     */
    private List<View> pageViews = new ArrayList<>();
    private List<ImageView> dotViews = new ArrayList<>();

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_education);
    }

    @Override
    protected void initParams() {
    }

    @Override
    public void onReceiveMessage(Message msg) {
    }

    @Override
    protected void initData() {
        titleView.setText("投资者教育");
        videoView.setBackgroundResource(android.R.color.white);
    }

    @Override
    protected void initView() {
        backView = (TextView) findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        videoView = (LinearLayout) findViewById(R.id.view_video);
        // 页面列表
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // 指示器圆点，个数由图片数组长度决定
        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        for (int i = 0; i < ImgIds.OP_INTRO.length; i++) {
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Page padding goes through DensityUtils.dp2px, while the dots below get a raw 15 px
            // left padding, since setPadding takes pixels.
            int padding = (int) DensityUtils.dp2px(context, 10f);
            iv.setPadding(padding, padding, padding, padding);
            iv.setImageResource(ImgIds.OP_INTRO[i]);
            // FIT_XY stretches each image to the padded page bounds without keeping its aspect
            // ratio.
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            pageViews.add(iv);

            ImageView dotView = new ImageView(context);
            // Dot 0 starts selected because ViewPager shows page 0 first and does not call
            // onPageSelected for that initial page.
            if (i == 0) {
                dotView.setImageResource(R.drawable.dot_select);
            } else {
                dotView.setImageResource(R.drawable.dot_normal);
            }
            dotView.setPadding(15, 0, 0, 0);
            dotViews.add(dotView);
            dotsLayout.addView(dotView);
        }
    }

    @Override
    protected void initListener() {
        viewPager.setAdapter(new MyPagerAdapter(pageViews));
        viewPager.addOnPageChangeListener(new MyPagerListener(dotViews));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Every page is a view built in advance. instantiateItem attaches the view and returns the
     * view itself as the page key, which isViewFromObject matches by identity. destroyItem only
     * detaches the view, so it can be attached again later.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        private MyPagerAdapter(List<View> views) {
            this.pageViews = views;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }

    /**
     * Keeps the dot row in step with the current page; only page selection matters here.
     */
    private class MyPagerListener implements ViewPager.OnPageChangeListener {
        private List<ImageView> dotViews;

        private MyPagerListener(List<ImageView> dotViews) {
            this.dotViews = dotViews;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Resets every dot so that only the one at position is selected; position is always
            // below dotViews.size() because pages and dots come from the same loop.
            for (int i = 0; i < dotViews.size(); i++) {
                if (i == position) {
                    dotViews.get(position).setImageResource(R.drawable.dot_select);
                } else {
                    dotViews.get(i).setImageResource(R.drawable.dot_normal);
                }
            }
        }
    }
}
