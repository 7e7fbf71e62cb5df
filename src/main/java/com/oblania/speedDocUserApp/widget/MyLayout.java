/*
 * Places children in wrapping rows, 5dp apart within a row and 8dp apart between rows. onMeasure
 * measures each child unconstrained, computes its rectangle with computeLeft for the x position,
 * and stores it in childBounds keyed by view. onLayout only applies those stored rectangles, so it
 * needs a prior measure pass. LinearLayout's own measuring and layout are replaced, since neither
 * override calls super.
 */
package com.oblania.speedDocUserApp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.oblania.speedDocUserApp.util.ResUtils;

import java.util.Hashtable;

public class MyLayout extends LinearLayout{
    /**
     * Filled in onMeasure and read in onLayout. A child with no entry is logged and left unplaced.
     */
    Hashtable<View, ChildBounds> childBounds = new Hashtable<View, ChildBounds>();
    int curLeft, curRight, curTop, curBottom;
    private final int verticalSpacing = ResUtils.dpToPx(8);
    private final int horizontalSpacing = ResUtils.dpToPx(5);

    public MyLayout(Context context) {
        super(context);
    }
    public MyLayout(Context context, int width, int height) {
        super(context);
    }
    public MyLayout(Context context, AttributeSet set) {
        super(context, set);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int countWidth = MeasureSpec.getSize(widthMeasureSpec);
        int countChild = getChildCount();

        // Every pass starts from 5dp. The first row's top is 5dp whatever getPaddingTop returns.
        curLeft = ResUtils.dpToPx(5);
        curRight = ResUtils.dpToPx(5);
        curTop = ResUtils.dpToPx(5);
        curBottom = ResUtils.dpToPx(5);
        int startIndexPerLine = 0;
        for(int i = 0; i < countChild; i++){
            View child = this.getChildAt(i);
            // A spec of 0 means UNSPECIFIED with size 0, so each child reports its natural size
            // regardless of this layout's width.
            child.measure(0, 0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            curRight += childWidth;

            ChildBounds childBound = new ChildBounds();
            // Example: a row that starts at index 2, with i = 4. The left edge is paddingLeft + w2
            // + 5dp + w3 + 5dp.
            curLeft = computeLeft(i - startIndexPerLine, i);//取出该行前一个View的位置,计算当前的左边
            curRight = curLeft + child.getMeasuredWidth();
            // A child that reaches or passes the spec width moves to a new row at paddingLeft. The
            // next top is this child's own height plus 8dp below the current top.
            if(curRight >= countWidth){
                curLeft = this.getPaddingLeft();
                curRight = curLeft + child.getMeasuredWidth();
                curTop += childHeight + verticalSpacing;
                startIndexPerLine = i;
            }
            curBottom = curTop + child.getMeasuredHeight();

            childBound.left = curLeft;
            childBound.top = curTop;
            childBound.right = curRight;
            childBound.bottom = curBottom;
            childBounds.put(child, childBound);
        }
        // Width is the spec size in every mode. Height is the last child's bottom plus bottom
        // padding, and with no children it is 5dp plus that padding.
        this.setMeasuredDimension(countWidth, curBottom + this.getPaddingBottom());
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get 1px by 1px. onMeasure ignores params anyway, because
        // it measures with spec 0.
        return new LayoutParams(1, 1);//This tells the parent view how big you would like the child view to be.
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        for(int i=0; i<childCount; i++) {
            View v = this.getChildAt(i);
            ChildBounds childBound =  childBounds.get(v);
            if(childBound != null){
                v.layout(childBound.left, childBound.top, childBound.right, childBound.bottom);
            } else {
                Log.i("MyLayout", "error");
            }
        }
    }

    //递归计算该行中第indexLine个View的左边位置（相对于左边距）
    public int computeLeft(int indexLine, int index){
        // Recursion depth equals the child's position in its row. Each step adds the previous
        // child's measured width plus the gap, and position 0 returns paddingLeft.
        return indexLine > 0 ? computeLeft(indexLine - 1, index - 1) + getChildAt(index-1).getMeasuredWidth() + horizontalSpacing:this.getPaddingLeft();
    }

    private class ChildBounds{ //记录每一个子View的布局（左上右下）
        int left, top, right, bottom;
    }
}
