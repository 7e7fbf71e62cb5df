/*
 * Runs a swipeable intro of full-screen images with a row of dots and a red dot that follows the
 * swipe. initData builds the page images and dots in initPoints before setting the adapter,
 * because GuidePagerAdapter hands out those same ImageViews. onPageScrolled slides the red dot by
 * the measured dot spacing. On the last page it swaps the dot row for the experience button, whose
 * click stores isFirst as false and moves on to LoginActivity.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {



    private ViewPager viewPager;
    //引导页
    private static final int[] guideImages = new int[]{R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    /**
     * Distance in pixels between the left edges of two neighbouring dots. It stays 0 until the
     * first layout pass measures it, so the red dot does not move before then.
     */
    private int pointOffset; // 小红点移动偏移量

    /**
     * Built once in initPoints and reused by the adapter, which adds and removes these very views
     * instead of creating new ones.
     */
    private List<ImageView> imageViews; // 引导页图片
    private Intent intent;
    private LinearLayout pointGroup; // 小圆点容器

    private View redPoint; // 小红点
    private TextView experienceButton; // ”立即体验“按钮
    private RelativeLayout splashLayout;
    private RelativeLayout splashPointGroup; // splash 小圆点容器

    @Override
    protected int getLayoutId() {
        // Older platform versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return R.layout.activity_guide;
    }

    @Override
    protected void initViews() {
        splashLayout = findViewById(R.id.activity_splash_fl);
        viewPager = findViewById(R.id.vp_guide);
        pointGroup = findViewById(R.id.ll_point_group);
        redPoint = findViewById(R.id.view_red_point);
        experienceButton = findViewById(R.id.activity_splash_immediately_experience);

        splashPointGroup = findView(R.id.activity_splash_point_group);
    }

    @Override
    protected void initData() {
        intent = new Intent();
        // initPoints must run before setAdapter, since the adapter reads imageViews as soon as it
        // instantiates pages.
        initPoints();
        viewPager.setAdapter(new GuidePagerAdapter());
    }

    @Override
    protected void initListeners() {
        experienceButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    private void initPoints(){
        imageViews = new ArrayList<>();

        LinearLayout.LayoutParams layoutParams;
        // One ImageView per guide drawable. The image is set as the background, so it fills the
        // whole page.
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(guideImages[i]);
            imageViews.add(imageView);
        }

        // Each dot is 10dp square, and every dot after the first gets a 10dp left margin, so
        // neighbouring left edges sit 20dp apart.
        for (int i = 0; i < guideImages.length; i++) {
            View view = new View(this);
            view.setBackgroundResource(R.drawable.point_focured);
            layoutParams = new LinearLayout.LayoutParams(
                    ResUtils.dpToPx(10), ResUtils.dpToPx(10));
            if (i > 0){
                layoutParams.leftMargin = ResUtils.dpToPx(10);
            }
            view.setLayoutParams(layoutParams);
            pointGroup.addView(view);
        }

        // Dot positions are only known after layout, so the spacing is read in a one-shot
        // global-layout callback. The callback unregisters itself first so it does not run again
        // on later layouts.
        pointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // For example, if dpToPx(10) gives 20, the second dot's left edge is 40 past the
                // first, so pointOffset is 40 whatever padding the group has.
                pointOffset = pointGroup.getChildAt(1).getLeft() - pointGroup.getChildAt(0).getLeft();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_splash_immediately_experience:
                // 设置false,不显示引导页
                SharedPrefs.put("isFirst", false);
                // finish() after startActivity drops the guide from the back stack, so Back from
                // the login screen does not return to it.
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position：当前页面，及你点击滑动的页面
        // positionOffset:当前页面偏移的百分比
        // positionOffsetPixels:当前页面偏移的像素位置
        // 移动小红点
        int leftMargin = (int) (positionOffset * pointOffset) + pointOffset * position;
        // The margin is whole pages times the spacing plus the swipe fraction of one spacing. With
        // pointOffset 40, halfway from page 1 to page 2 gives (int)(0.5*40)+40*1 = 60. The cast
        // requires redPoint's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) redPoint.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        redPoint.setLayoutParams(layoutParams);

        // ViewPager reports the left-hand page as position while swiping, so the button appears
        // only once the last page is reached and hides as soon as a swipe back starts. The
        // visibility checks skip redundant updates, because this method runs on every scroll
        // frame.
        if (position == guideImages.length - 1){
            if (experienceButton.getVisibility() != View.VISIBLE){
                experienceButton.setVisibility(View.VISIBLE);
            }

            if (splashPointGroup.getVisibility() != View.GONE){
                splashPointGroup.setVisibility(View.GONE);
            }
        } else {
            if (experienceButton.getVisibility() != View.GONE)
            experienceButton.setVisibility(View.GONE);

            if (splashPointGroup.getVisibility() != View.VISIBLE){
                splashPointGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each page is a prebuilt ImageView that also serves as its own page key, so isViewFromObject
     * is a plain identity check. destroyItem only detaches the view, which stays in imageViews for
     * later re-adding.
     */
    private class GuidePagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }
    }

}
