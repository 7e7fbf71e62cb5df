/*
 * List adapter for case records. Each row shows the date part of caseTime, the title, the hospital
 * name, a voice play button and a horizontal strip of images. Voice and image URLs are built by
 * putting the record's beforePath in front of each item's url. A tap on the play button passes its
 * URL to the registered OnVoicePlayListener. A tap on an image opens PreImageActivity with all of
 * that row's image URLs and the tapped index. Rows are recycled through ViewHolder tags, so
 * getView resets the play button and image strip on every bind.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.activity.PreImageActivity;
import com.oblania.speedDocUserApp.bean.CaseListBean;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人病例语音图片列表
 */
public class CaseListAdapter extends BaseListAdapter<CaseListBean.CaseDataBean> implements View
        .OnClickListener, RecyclerBaseAdapter.OnItemClickListener {

    private static final String TAG = CaseListAdapter.class.getSimpleName();
    private List<CaseListBean.CaseDataBean> cases;
    /**
     * Both fields are overwritten by each getView that has images, so they hold only the last
     * bound row. Image taps read URLs from the tapped RecyclerView's own adapter instead.
     */
    private GridImageAdapter imageAdapter;
    private List<String> imageUrls;
    private Intent intent;
    private OnVoicePlayListener listener;
    /**
     * Set on each play tap to the URL stored on the tapped button.
     */
    private String playingUrl;// 正在播放的音频

    public CaseListAdapter(Context context, List<CaseListBean.CaseDataBean> items) {
        super(context, items);
    }

    /**
     * getView reads rows from items, the list that getCount counts, which this method and the
     * inherited updateItems replace.
     */
    public void setCases(List<CaseListBean.CaseDataBean> cases) {
        this.cases = cases;
        super.updateItems(cases);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_upload_case_list, null);
            holder.date = convertView.findViewById(R.id.item_upload_case_list_date);
            holder.content = convertView.findViewById(R.id
                    .item_upload_case_list_content);
            holder.hospitalName = convertView.findViewById(R.id
                    .item_upload_case_list_hospita_name);
            holder.images = convertView.findViewById(R.id
                    .item_upload_case_list_images);
            holder.playButton = convertView.findViewById(R.id
                    .item_upload_case_list_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CaseListBean.CaseDataBean bean = items.get(position);
        if (!TextUtils.isEmpty(bean.caseTime)) {
            // Keeps only the text before the first space, so "a b" shows "a"; with no space the
            // whole text shows.
            holder.date.setText(bean.caseTime.split(" ")[0]);
        }
        holder.content.setText(bean.title);
        holder.hospitalName.setText(bean.hospitalName);
        // Only the first voice entry can be played. Its full URL is kept as the button tag, so
        // onClick can read it without knowing the row position.
        if (bean.voices != null && bean.voices.size() > 0) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setOnClickListener(this);
            holder.playButton.setTag(bean.beforePath + bean.voices.get(0).url);
        } else {
            holder.playButton.setVisibility(View.GONE);
            // Clearing the listener stops a recycled button from playing the URL of the row it
            // showed before.
            holder.playButton.setOnClickListener(null);
        }
        // The play button's background has to be an AnimationDrawable for this cast. A recycled
        // row may still be animating from earlier playback, so the animation is stopped and reset
        // to frame 0.
        AnimationDrawable drawable = (AnimationDrawable) holder.playButton.getBackground();
        if (drawable.isRunning()) {
            drawable.stop();
            drawable.selectDrawable(0);
        }
        if (bean.imgs == null || bean.imgs.size() <= 0) {
            holder.images.setVisibility(View.GONE);
        } else {
            if (holder.images.getVisibility() == View.GONE) {
                holder.images.setVisibility(View.VISIBLE);
            }
            // Each bind builds a new URL list, layout manager and GridImageAdapter, so each row
            // keeps its own images. For example, beforePath "p/" with urls "a.jpg" and "b.jpg"
            // gives "p/a.jpg" and "p/b.jpg".
            imageUrls = new ArrayList<>();
            for (CaseListBean.ImageData data : bean.imgs) {
                imageUrls.add(bean.beforePath + data.url);
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            imageAdapter = new GridImageAdapter<String>(context, imageUrls);
            holder.images.setLayoutManager(layoutManager);
            holder.images.setAdapter(imageAdapter);
            imageAdapter.setOnItemClickListener(this);
        }
        return convertView;
    }

    // gridImage的item点击事件
    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        // The intent is created on first use and then reused. The two instanceof checks ignore
        // taps that do not come from a RecyclerView holding a GridImageAdapter.
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(context, PreImageActivity.class);
        if (!(parent instanceof RecyclerView)) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) parent;
        if (!(recyclerView.getAdapter() instanceof GridImageAdapter)) {
            return;
        }
        List<String> images = ((GridImageAdapter)
                recyclerView.getAdapter()).getItems();
        // The viewer gets the whole image list as JSON plus the tapped index as intentId.
        intent.putExtra("images", JsonUtils.toJson(images));
        intent.putExtra("intentId", position);
        context.startActivity(intent);
    }

    // 语音播放按钮点击事件
    @Override
    public void onClick(View v) {
        playingUrl = (String) v.getTag();
        // With no listener set, a tap only records playingUrl.
        if (listener != null) {
            LogUtils.info(TAG, "开始播放音频");
            listener.onVoicePlay(v, playingUrl);
        }
    }

    public void setOnVoicePlayListener(OnVoicePlayListener listener) {
        this.listener = listener;
    }

    public interface OnVoicePlayListener {
        void onVoicePlay(View v, String url);
    }

    private class ViewHolder {
        private TextView date;           // 日期
        private TextView content;        // 内容
        private TextView hospitalName;   // 医院名字
        private RecyclerView images;     // 图片集
        private ImageView playButton;    // 播放按钮
    }
}
