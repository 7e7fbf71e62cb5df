/*
 * Shows operating instructions as rows that expand and collapse, each with a title, HTML content
 * with images and an optional audio play button. Open rows are remembered by position in
 * expandedStates, and getView restores each row's look from that map. A tap on the arrow goes
 * through onClick to animate, which rotates the arrow and flips the stored state. The play button
 * hands the first file's path to the OnPlayListener set from outside. The expanded field is
 * scratch state shared by getView, onClick and animate, so animate must run right after expanded
 * is loaded for the same position.
 */
package com.oblania.speedDocUserApp.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.OperatingInstructionsListBean;
import com.oblania.speedDocUserApp.util.HtmlImageGetter;
import com.oblania.speedDocUserApp.util.LogUtils;

import java.util.List;

/**
 * 功能：操作说明----adapter
 */
public class OperatingInstructionsAdapter extends BaseListAdapter<OperatingInstructionsListBean> implements View.OnClickListener {
    private final static String TAG = OperatingInstructionsAdapter.class.getSimpleName();
    private List<OperatingInstructionsListBean> instructions;
    /**
     * Key is the row position and the value is true when the row is open; no entry means the row
     * has never been toggled and is shown closed.
     */
    private ArrayMap<Integer, Boolean> expandedStates = new ArrayMap<>();
    private Animation animation;
    /**
     * Rotation length in milliseconds.
     */
    private int animationDuration = 100;
    /**
     * Holds only the last state read or flipped; expandedStates holds the state of each row.
     */
    private boolean expanded;
    private OnPlayListener playListener;

    public OperatingInstructionsAdapter(Context context, List<OperatingInstructionsListBean> items) {
        super(context, items);
    }

    public void setItems(List<OperatingInstructionsListBean> items) {
        super.updateItems(items);
        // getView reads instructions, so this must run before the list is drawn.
        this.instructions = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OperatingViewHolder holder = null;
        if (convertView == null) {
            holder = new OperatingViewHolder();
            convertView = inflater.inflate(R.layout.item_operating_instructions, null);
            holder.image = convertView.findViewById(R.id.activity_operating_instructions);
            holder.title = convertView.findViewById(R.id.activity_operating_instructions_title);
            holder.contentLayout = convertView.findViewById(R.id.activity_operating_instructions_content_linear);
            holder.content = convertView.findViewById(R.id.activity_operating_instructions_content);
            holder.playButton = convertView.findViewById(R.id.activity_operating_instructions_play);
            convertView.setTag(holder);
        } else {
            holder = (OperatingViewHolder) convertView.getTag();
        }
        // Reads the list set by setItems, not the one given to the constructor.
        OperatingInstructionsListBean instruction = instructions.get(position);
        // Every "input" in the content becomes "img" before parsing, so Html.fromHtml asks
        // HtmlImageGetter to load those images into the text view.
        holder.content.setText(Html.fromHtml(instruction.content.replace("input","img"),new HtmlImageGetter(holder.content,context),null));
        holder.title.setText(instruction.title);
        if (expandedStates.get(position) == null) {
            holder.contentLayout.setVisibility(View.GONE);
            expanded = false;
        } else {
            expanded = expandedStates.get(position);
            if (expanded) {
                // Passing false redraws the arrow at 90 degrees without flipping the stored state,
                // so a reused row that was open looks open again.
                animate(holder.image, position, 0, 90, false);
                holder.contentLayout.setVisibility(View.VISIBLE);
            } else {
                holder.contentLayout.setVisibility(View.GONE);
            }
        }

        /*给item项赋值*/
        holder.setPosition(position);
        /*收缩事件监听器*/
        holder.image.setTag(holder);
        // onClick gets the holder back from the image's tag to reach that row's content layout and
        // position.
        holder.image.setOnClickListener(this);

        /*有音频文件时设置播放按钮*/
        if (instruction.files != null && instruction.files.size()>0) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setOnClickListener(this);
            /*绑定播放的数据*/
            holder.playButton.setTag(instruction.files.get(0).path);
        } else {
            // INVISIBLE keeps the button's space in the layout, and clearing the listener stops a
            // reused row from playing the previous row's file.
            holder.playButton.setVisibility(View.INVISIBLE);
            holder.playButton.setOnClickListener(null);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_operating_instructions:                    /*展开或收起按钮*/
                OperatingViewHolder holder = (OperatingViewHolder)v.getTag();
                int position=holder.getPosition();
                // No entry counts as closed, the same rule getView uses.
                if (expandedStates.get(position) == null) {
                    expanded = false;
                } else {
                    expanded = expandedStates.get(position);
                }
                if (expanded) {
                    /*收起*/
                    animate(holder.image, position, 90, 0, true);
                    holder.contentLayout.setVisibility(View.GONE);
                } else {
                    /*展开*/
                    animate(holder.image, position, 0, 90, true);
                    holder.contentLayout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.activity_operating_instructions_play:             /*播放语音*/
                String url = (String) v.getTag();
                // Without a listener the tap does nothing.
                if(playListener!=null){
                    LogUtils.info(TAG,"开始播放音频");
                    playListener.onPlay(v, url);
                }
                break;
        }
    }

    private void animate(View imageView, int key, int fromDegrees, int toDegrees, boolean shouldAnimateBackground) {
        LogUtils.info(TAG,"开始动画");
        // Rotates about the view's centre, and setFillAfter keeps the final angle after the
        // animation ends.
        animation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(animationDuration);
        animation.setFillAfter(true);
        imageView.startAnimation(animation);
        // Only taps change the stored state; redraws from getView pass false.
        if (shouldAnimateBackground) {
            expanded = !expanded;
            expandedStates.put(key, expanded);
        }
    }

    /*播放语音*/
    public static interface OnPlayListener{
        void onPlay(View view,String url);
    }

    public void setOnPlayListener(OnPlayListener listener){
        this.playListener=listener;
    }


    /*类别:操作说明*/
    private class OperatingViewHolder {
        private ImageView image;
        private ImageView playButton;
        private TextView title;
        private LinearLayout contentLayout;
        private TextView content;
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

}
