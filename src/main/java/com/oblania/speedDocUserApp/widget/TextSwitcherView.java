/*
 * A TextSwitcher that builds its two TextViews through makeView and cycles through a string array
 * by reposting one Runnable to its own message queue. setData resets to the first title without
 * animation. The Runnable advances currentIndex with wrap-around and reposts itself every
 * interval, and the click handler reports whichever index is showing. Scrolling keeps running
 * idle, even with no data or a single title, until stopScroll removes the pending task.
 */
package com.oblania.speedDocUserApp.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.oblania.speedDocUserApp.R;

/**
 * 单行向上滚动的文字轮播（最新消息）。setData 给出标题，startScroll/stopScroll 开始和停止轮播，
 * 点击时把当前显示的标题的下标交给 OnSwitcherClickListener。
 */
public class TextSwitcherView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    /** 每条标题停留的时间 */
    private static final long SCROLL_INTERVAL = 3000;

    private String[] data;
    private int currentIndex;
    private OnSwitcherClickListener clickListener;

    public interface OnSwitcherClickListener {
        void onSwitcherClick(int position);
    }

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (data != null && data.length > 1) {
                // For example, three titles at index 2 wrap to 0. With one title the index stays
                // put and nothing animates.
                currentIndex = (currentIndex + 1) % data.length;
                setText(data[currentIndex]);
            }
            // Reposts unconditionally, so the loop continues until removeCallbacks is called.
            postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public TextSwitcherView(Context context) {
        this(context, null);
    }

    public TextSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFactory must run before any text is set, because it creates the two child views the
        // switcher alternates between.
        setFactory(this);
        setInAnimation(context, R.anim.push_up_in);
        setOutAnimation(context, R.anim.push_up_out);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && data != null && data.length > 0) {
                    clickListener.onSwitcherClick(currentIndex);
                }
            }
        });
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return textView;
    }

    /**
     * 设置要轮播的标题，从第一条开始显示
     */
    public void setData(String[] data) {
        this.data = data;
        currentIndex = 0;
        // An empty array keeps whatever text was shown before, while clicks on it are ignored.
        if (data.length > 0) {
            // setCurrentText swaps the text without running the in and out animations, so the
            // first title appears at once.
            setCurrentText(data[0]);
        }
    }

    /**
     * 开始轮播。数据可以在之后才设置。
     */
    public void startScroll() {
        // Removing the task first stops repeated calls from posting a second loop that would
        // switch twice as often.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, SCROLL_INTERVAL);
    }

    public void stopScroll() {
        removeCallbacks(scrollTask);
    }

    public void setTextSwitcherOnClickListener(OnSwitcherClickListener listener) {
        this.clickListener = listener;
    }
}
