/*
 * Adds bottom and right gaps to the items of a four-column RecyclerView grid. It leaves no gap
 * under the items it treats as the last row and none to the right of the items it treats as row
 * ends. Its arithmetic counts one more slot than the adapter has items, so row ends fall at
 * positions 2, 6, 10 and so on.
 */
package com.oblania.speedDocUserApp.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * GridView间距控制
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int bottomSpacing, rightSpacing;
    private static final String TAG = GridSpacingDecoration.class.getSimpleName();
    private RecyclerView.Adapter adapter;

    public GridSpacingDecoration(int bottomSpacing, int rightSpacing, RecyclerView.Adapter adapter) {
        this.bottomSpacing = bottomSpacing;
        this.rightSpacing = rightSpacing;
        this.adapter = adapter;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemCount = adapter.getItemCount(), row;
        int currentItemPosition = parent.getChildAdapterPosition(view);
        // The row count is the ceiling of (itemCount + 1) / 4. Example: 10 items give 11 slots and
        // 3 rows, and 11 items give 12 slots and also 3 rows.
        if ((itemCount + 1) % 4 != 0) {
            row = (itemCount + 1) / 4 + 1;
        } else {
            row = (itemCount + 1) / 4;
        }
        LogUtils.info(TAG, "itemCount：" + itemCount + "RecyclerView的行数：" + (((itemCount + 1) % 4 != 0) ? (((itemCount + 1) / 4) + 1) : ((itemCount + 1) / 4)));

        outRect.left = 0;
        outRect.top = 0;

        // Example with 3 rows: the limit is (3 - 1) * 4 - 2 = 6, so positions 7 and above get no
        // bottom gap.
        if (currentItemPosition > (row - 1) * 4 - 2) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = bottomSpacing;
        }

        // (position + 2) % 4 is 0 only for positions 2, 6, 10 and so on, and only those get no
        // right gap.
        if ((currentItemPosition + 2) % 4 != 0) {
            outRect.right = rightSpacing;
        } else {
            outRect.right = 0;
        }
    }
}
