/*
 * Shows a full-screen, swipeable set of images. The URLs arrive as a JSON array in the "images"
 * extra, and each one is loaded by Glide into its own ImageView. A ViewPager adapter then serves
 * those views, opening at the index given by the "intentId" extra. The back button simply finishes
 * the screen.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片放大的界面
 */
public class PreImageActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private List<ImageView> imageViews;
    private List<String> imageUrls;
    private ImageView backView;
    private String imagesJson;
    private int intentType;
    private int startPosition;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_pre_image;
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.activity_pre_image_viewpager);
        backView = findViewById(R.id.activity_pre_image_back);
    }

    @Override
    protected void initData() {
        imagesJson = getIntent().getStringExtra("images");
        intentType = getIntent().getIntExtra("intentType", -1);
        // Start page index; it defaults to 0 when the extra is absent.
        startPosition = getIntent().getIntExtra("intentId", 0);
        imageViews = new ArrayList<>();
        // With no "images" extra the list stays empty, so the adapter count is 0 and no page is
        // shown.
        if (!TextUtils.isEmpty(imagesJson)) {
            imageUrls = JsonUtils.parseArray(imagesJson, String.class);
            for (String url : imageUrls) {
                ImageView imageView = new ImageView(this);
                Glide.with(this).load(url).into(imageView);
                imageViews.add(imageView);
            }

        }
        viewPager.setAdapter(new ImagePagerAdapter<ImageView>(this, imageViews));
        viewPager.setCurrentItem(startPosition);

    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_pre_image_back:
                finish();
                break;
        }
    }

    /**
     * Serves prebuilt views instead of creating them: each page object is the view itself, which
     * is why isViewFromObject compares by identity.
     */
    private class ImagePagerAdapter<T> extends PagerAdapter {

        private Context context;
        private List<T> items;

        public ImagePagerAdapter(Context context, List<T> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are detached only when there are more than 3 items; with 3 or fewer they stay
            // in the container.
            if (items.size() > 3)
                container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // An exception from addView is swallowed, for example when a view that was never
                // removed still has a parent. The same view is returned either way.
                container.addView((View) items.get((position) % items.size()));
            } catch (Exception e) {
            }
            return items.get((position) % items.size());
        }
    }

}
