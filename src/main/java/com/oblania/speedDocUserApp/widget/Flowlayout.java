/*
 * Arranges children left to right in wrapping rows with 13dp gaps, optionally stretching each row
 * to fill the width. onMeasure measures every child, groups the children into FlowRow objects in
 * rows, and sums the row heights. onLayout then places those rows top to bottom, so it relies on
 * the rows built by the most recent measure pass. setItemPadding and setCovered store shared state
 * that layoutRow reads when it places and pads the children.
 */
package com.oblania.speedDocUserApp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class Flowlayout extends ViewGroup {
    private static final String TAG = Flowlayout.class.getSimpleName();
    private int horizontalSpacing = ResUtils.dpToPx(13);

    private int verticalSpacing = ResUtils.dpToPx(13);
    private int contentWidth;
    private int currentRowWidth = 0;
    private List<FlowRow> rows = new ArrayList<>();
    private FlowRow currentRow;
    private int paddingTop;
    private int paddingLeft;
    private int paddingRight;
    private int paddingBottom;
    private boolean applyPadding;

    @SuppressLint("NewApi")
    public Flowlayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Flowlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Flowlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Flowlayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Row state is rebuilt from scratch because onMeasure can run several times before a
        // layout.
        rows.clear();
        currentRowWidth = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec)-getPaddingLeft()-getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec)-getPaddingBottom()-getPaddingTop();

        // EXACTLY constraints are loosened to AT_MOST before being passed to every child. A child
        // may then be smaller than the content box, but never larger.
        if (heightMode == MeasureSpec.EXACTLY) {
            heightMode = MeasureSpec.AT_MOST;
        }
        if (widthMode == MeasureSpec.EXACTLY) {
            widthMode = MeasureSpec.AT_MOST;
        }
        contentWidth = widthSize;
        int newWidthMS = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
        int newHeightMS = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        currentRow = new FlowRow();
        for (int i = 0; i < getChildCount(); i++){
            View child = getChildAt(i);
            child.measure(newWidthMS, newHeightMS);
            int childWidth  = child.getMeasuredWidth();
            LogUtils.info(TAG, "i:"+i+"paddingTop:"+paddingTop +"   paddingLeft:"+paddingLeft+"   paddingRight:"+paddingRight+"   paddingBottom:"+paddingBottom);
            currentRowWidth += childWidth;
            // Worked example with contentWidth 300, gap 13 and three children 100 wide. The first
            // child gives 100, is added, and the total becomes 113. The second gives 213, is
            // added, and the total becomes 226. The third gives 326, which is not below 300, so
            // the else branch starts a new row for it.
            if (currentRowWidth < contentWidth){
                currentRow.addChild(child);
                currentRowWidth += horizontalSpacing;
                // Adding the gap can push the total past the width even though the child itself
                // fit. The row is closed at once so that the next child starts on a fresh row.
                if (currentRowWidth > contentWidth){
                    newRow();
                }
            }else{
                // 当前行已满: 空行也至少放下一个子View, 否则把该子View留给下一行
                if (currentRow.getChildCount() <1){
                    currentRow.addChild(child);
                }else{
                    // Stepping i back makes the loop measure the same child again as the first
                    // candidate of the new row. An empty row always takes its child, which keeps
                    // this from looping forever.
                    i--;
                }
                newRow();
            }
        }
        // The last row is added only if newRow has not already added it. With no children this
        // leaves one row of height 0, so the measured height is just the padding.
        if (!rows.contains(currentRow)) {
            rows.add(currentRow);
        }

        int totalHeight = 0;
        for (FlowRow row : rows) {
            totalHeight += row.getHeight();
        }

        // Gaps fall only between rows, so n rows add n-1 vertical gaps.
        totalHeight += verticalSpacing*(rows.size() -1);
        totalHeight += getPaddingTop() + getPaddingBottom();
        // The reported width is always the spec's full size. resolveSize clamps the height against
        // the original spec, not the loosened one.
        setMeasuredDimension(contentWidth + getPaddingLeft()+getPaddingRight(), resolveSize(totalHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), top = getPaddingTop();
        for (int i = 0; i < rows.size(); i++) {
            FlowRow row = rows.get(i);
            row.layoutRow(left, top);
            top += row.getHeight()+verticalSpacing;
        }
    }

    public void setItemPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom,boolean applyPadding){
        this.paddingTop = paddingTop;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.applyPadding = applyPadding;
    }

    private class FlowRow {// lineLayout
         int height = 0;
         int width = 0;
        private List<View> children = new ArrayList<>();

        public void addChild(View child) {
            children.add(child);
            if (child.getMeasuredHeight() > height) {
                height = child.getMeasuredHeight();
            }
            width += child.getMeasuredWidth();
        }

        public void layoutRow(int l, int t) {
            // Worked example with contentWidth 300, two children 100 wide and a gap of 13.
            // rowWidth is 213, the residue is 87 and each is 43. The children span 0–143 and
            // 156–299.
            int rowWidth = width + horizontalSpacing * (children.size()-1);
            // 剩余宽度平均分给该行的每个子View
            int residue = contentWidth - rowWidth;
            int each = (residue > 0) && children.size() != 0 ? residue / children.size() : 0;
            // When covered is false, children keep their measured widths and the row stays
            // left-aligned.
            if (!covered)each = 0;
            for (int i = 0; i < children.size(); i++) {
                View child = children.get(i);
                child.layout(l, t, l + child.getMeasuredWidth() + each, t + child.getMeasuredHeight());
                l += child.getMeasuredWidth() + each + horizontalSpacing;
                // Half of the extra width moves from right padding to left padding. With item
                // padding 30 on both sides and each 43, left becomes 51 and right becomes 9.
                if (applyPadding)child.setPadding(paddingLeft+each/2,paddingTop,paddingRight-each/2,paddingBottom);
            }
        }

        public int getHeight() {
            return height;
        }

        public int getChildCount() {
            return children.size();
        }

    }

    /**
     * Appends the open row to rows and starts an empty one. The running width is reset so the next
     * child is measured against a fresh row.
     */
    private void newRow(){
        rows.add(currentRow);
        currentRow = new FlowRow();
        currentRowWidth = 0;
    }

    /**
     * Stretching is on by default.
     */
    private boolean covered = true;

    public void setCovered(boolean b){
        this.covered = b;
    }

}
