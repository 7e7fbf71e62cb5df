/*
 * Extends ListView with a pull-to-refresh header and a load-more footer that stretch under the
 * finger. onTouchEvent turns finger movement into the header's height or the footer content's
 * bottom margin and moves each between the normal, ready and loading states. On release it either
 * calls the listener or starts a Scroller animation, which computeScroll replays into that same
 * height or margin frame by frame. The refreshing and loadingMore flags stop either callback from
 * firing again until the caller ends it with stopRefresh or stopLoadMore. The footer is attached
 * only inside setAdapter, so load-more can appear only after an adapter has been set.
 */
package com.oblania.speedDocUserApp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 带下拉刷新和上拉加载更多的 ListView。
 * 顶部加了一个刷新用的头部（占一个 header 位置，点击位置要减去 getHeaderViewsCount()），
 * 底部在 setAdapter 时加上"加载更多"的尾部。
 * 下拉超过头部高度后松手调用 onRefresh；允许加载更多时，上拉超过一定距离后松手或点击尾部调用 onLoadMore。
 * 数据返回后由调用方 stopRefresh / stopLoadMore 结束。
 */
public class XListView extends ListView {

    /** 手指移动距离与头部/尾部拉伸距离之比 */
    private static final float OFFSET_RATIO = 1.8f;
    /** 尾部上拉超过这个距离（px）松手就加载更多 */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Length in milliseconds of the spring-back animation that both resetHeaderHeight and
     * resetFooterHeight pass to Scroller.startScroll.
     */
    private static final int SCROLL_DURATION = 400;

    /**
     * States shared by header and footer; setHeaderState remembers the last one in headerState and
     * skips repeats, while setFooterState keeps no memory and redraws every time.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private XListViewListener listener;
    /**
     * One Scroller serves both ends, so starting a header reset takes over a running footer reset
     * and the reverse; scrollingBackHeader tells computeScroll which view the current animation
     * drives.
     */
    private final Scroller scroller;
    private boolean scrollingBackHeader;
    /**
     * Raw Y of the previous touch event; -1 means no gesture is under way, so the first event
     * seen, even if it is not ACTION_DOWN, only seeds it and does not make a jump.
     */
    private float lastY = -1;

    // 头部：header 的高度随下拉变化，headerContent 高度固定
    private LinearLayout header;
    private View headerArrow;
    private ProgressBar headerProgress;
    private TextView headerHint;
    private TextView headerTime;
    /**
     * Fixed height of the header content; pulling past it marks the header READY, and it is the
     * height the header rests at while refreshing.
     */
    private int headerHeight;
    private int headerState = STATE_NORMAL;
    private boolean pullRefreshEnable = true;
    /**
     * Set on a release past headerHeight and cleared only by stopRefresh; while it is true, pulls
     * neither change the header state nor call onRefresh again.
     */
    private boolean refreshing;

    // 尾部：上拉时增加 footerContent 的底边距
    private View footer;
    private View footerContent;
    private ProgressBar footerProgress;
    private TextView footerHint;
    private boolean footerAdded;
    private boolean pullLoadEnable;
    /**
     * Set by startLoadMore and cleared by stopLoadMore or setPullLoadEnable(true); while it is
     * true, neither a tap nor a pull calls onLoadMore again.
     */
    private boolean loadingMore;

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        header = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
        headerArrow = header.findViewById(R.id.xlistview_header_arrow);
        headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
        headerHint = header.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = header.findViewById(R.id.xlistview_header_time);
        // Reads the height from the layout params, so the content needs a fixed height in the
        // layout; a WRAP_CONTENT or MATCH_PARENT there would give a negative constant as the
        // threshold.
        headerHeight = header.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
        // 外面再包一层，header 本身的高度从 0 开始
        LinearLayout headerWrapper = new LinearLayout(context);
        // The header starts at height 0 inside the wrapper, so it is hidden until a pull grows it
        // through setHeaderVisibleHeight.
        headerWrapper.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // The wrapper takes list position 0 and cannot be selected, so getFirstVisiblePosition()
        // == 0 in onTouchEvent means the header row is on screen.
        addHeaderView(headerWrapper, null, false);

        footer = inflater.inflate(R.layout.xlistview_footer, null);
        footerContent = footer.findViewById(R.id.xlistview_footer_content);
        footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
        footerHint = footer.findViewById(R.id.xlistview_footer_hint_textview);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A tap on the footer goes through the same startLoadMore guards as a pull past
        // PULL_LOAD_MORE_DELTA.
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Load-more starts off, with the footer content at height 0, until the caller enables it.
        setPullLoadEnable(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 尾部在这里才加，保证它在调用方加的 header 之后、列表最后
        if (!footerAdded) {
            // The flag keeps a second setAdapter call from adding a second footer.
            footerAdded = true;
            // 不可选中，点击尾部不会当作列表项点击
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    /**
     * 是否可以加载更多：不可以时隐藏尾部，可以时显示"查看更多"
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // The footer is collapsed by its content's height, while an upward pull stretches that
        // content's bottom margin.
        ViewGroup.LayoutParams lp = footerContent.getLayoutParams();
        if (enable) {
            // Enabling clears loadingMore, so an earlier load that was never stopped does not
            // block the next pull or tap.
            loadingMore = false;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setFooterState(STATE_NORMAL);
        } else {
            // 高度为 0 时尾部既看不见也点不到
            lp.height = 0;
        }
        footerContent.setLayoutParams(lp);
    }

    /**
     * 刷新结束：收起头部
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            // Shows when the last refresh ended, as hours and minutes from the device clock.
            headerTime.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
            setHeaderState(STATE_NORMAL);
            // Runs after refreshing is cleared, so resetHeaderHeight animates the header all the
            // way to 0 instead of to headerHeight.
            resetHeaderHeight();
        }
    }

    /**
     * 加载更多结束
     */
    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            setFooterState(STATE_NORMAL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaY is positive when the finger moves down. A 36 px move down grows the
                // header by 36 / 1.8 = 20 px.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Also taken when the header is already open and the finger moves up, so pushing
                // back shrinks the header before the list itself scrolls.
                if (pullRefreshEnable && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉：拉伸头部
                    setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RATIO));
                    if (!refreshing) {
                        // While a refresh runs, the header stays LOADING whatever its height.
                        setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
                    }
                    // Keeps the list pinned to the top, so the growing header pushes the rows down
                    // instead of the list scrolling.
                    setSelection(0);
                } else if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // 在底部上拉：拉伸尾部
                    setFooterBottomMargin((int) (getFooterBottomMargin() - deltaY / OFFSET_RATIO));
                    if (!loadingMore) {
                        setFooterState(getFooterBottomMargin() > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
                    }
                }
                break;
            default:
                // 松手
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
                    // A refresh starts only once and only when the release comes past the full
                    // header height.
                    if (pullRefreshEnable && !refreshing && getHeaderVisibleHeight() > headerHeight) {
                        refreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    // Runs whether or not a refresh started: a refreshing header settles at
                    // headerHeight, and any other header goes back to 0.
                    resetHeaderHeight();
                } else if (getFooterBottomMargin() > 0) {
                    if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event always reaches ListView as well, so normal scrolling and item clicks keep
        // working during pulls.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each frame writes the scroller's current Y into the header height or the footer margin,
        // and postInvalidate asks for the next frame until the animation ends.
        if (scroller.computeScrollOffset()) {
            if (scrollingBackHeader) {
                setHeaderVisibleHeight(scroller.getCurrY());
            } else {
                setFooterBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    private void startLoadMore() {
        // Guards both entry points, the footer tap and the release after a pull, so onLoadMore
        // cannot fire twice for one load.
        if (pullLoadEnable && !loadingMore) {
            loadingMore = true;
            setFooterState(STATE_LOADING);
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    /**
     * 头部弹回：刷新中停在头部高度，否则收起
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // Nothing moves when the header is hidden, and a refreshing header pulled less than its
        // full height is left where it is.
        if (height == 0 || (refreshing && height <= headerHeight)) {
            return;
        }
        // Example: released at 150 with headerHeight 60 while refreshing, the scroll runs from 150
        // by -90 and stops at 60.
        int finalHeight = refreshing ? headerHeight : 0;
        scrollingBackHeader = true;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void resetFooterHeight() {
        int bottomMargin = getFooterBottomMargin();
        if (bottomMargin > 0) {
            scrollingBackHeader = false;
            // The footer always springs back to a bottom margin of 0.
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private int getHeaderVisibleHeight() {
        return header.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // Clamped at 0 because pushing the header back up can give a negative sum.
        lp.height = Math.max(height, 0);
        header.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        // MOVE events call this again and again with the same state; returning early avoids
        // resetting views that have not changed.
        if (state == headerState) {
            return;
        }
        headerState = state;
        headerArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        // 箭头朝下表示下拉，朝上表示松开即可刷新
        headerArrow.setRotation(state == STATE_READY ? 180 : 0);
        switch (state) {
            case STATE_READY:
                headerHint.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_LOADING:
                headerHint.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                headerHint.setText(R.string.xlistview_header_hint_normal);
                break;
        }
    }

    private int getFooterBottomMargin() {
        // The cast requires footerContent to sit in a LinearLayout, so that its layout params
        // carry a bottomMargin.
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        lp.bottomMargin = Math.max(margin, 0);
        footerContent.setLayoutParams(lp);
    }

    private void setFooterState(int state) {
        // LOADING shows only the progress bar; READY and NORMAL show only the hint and differ in
        // its text.
        footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        footerHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        footerHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                : R.string.xlistview_footer_hint_normal);
    }
}
