/*
 * Gives every RecyclerView item a fixed right-hand gap except the last one, leaving the left, top
 * and bottom offsets at zero. The item count comes from the adapter passed to the constructor, not
 * from the RecyclerView, so that adapter must be the one the list actually shows.
 */
package com.oblania.speedDocUserApp.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 九宫格的分类
 *
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount; //设置总共一行的数量

    private int spacing; //右侧的间距

    private RecyclerView.Adapter adapter;
    private static final String TAG = GridItemDecoration.class.getSimpleName();

    public GridItemDecoration(int spanCount, int space, RecyclerView.Adapter adapter) {
        this.spanCount = spanCount;
        this.spacing = space;
        this.adapter = adapter;
    }

    /**
     * Runs for each child at layout time. It also logs a row count that assumes four items per
     * row: 6 items gives (6 + 1) / 4 = 1 with a remainder, so 2 rows.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
        // 可以在此获取item的总数
        int itemCount = adapter.getItemCount();
        // 获取当前控件所处于控件的位置
        int pos = parent.getChildAdapterPosition(view);
        // 打印item总数和按每行4个计算的行数
        LogUtils.info(TAG, "itemCount：" + itemCount + "RecyclerView的行数：" + ((itemCount + 1) % 4 != 0 ? ((itemCount + 1) / 4 + 1) : (itemCount + 1) / 4));
        // 当前控件的左侧为0 不给左边增加间隔
        outRect.left = 0;
        outRect.top = 0;
        outRect.bottom = 0;
        // 如果当前控件不是最后一个  则设置右侧的间隔
        if (pos != itemCount - 1) {
            // A view whose adapter position is not yet known reports -1, which never equals
            // itemCount - 1, so it gets the gap too.
            outRect.right = spacing;
        } else {
            outRect.right = 0;
        }
    }
}
