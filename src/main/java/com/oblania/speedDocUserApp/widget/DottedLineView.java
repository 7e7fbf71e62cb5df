/*
 * Draws one vertical dashed line down the horizontal centre of the view. Every constructor calls
 * initPaint to build a stroke paint with a 1dp width and a 3dp-on, 3dp-off dash pattern. onLayout
 * records the view's edges in bounds, and onDraw takes the width and height from bounds to place
 * the line, so correct drawing depends on a layout pass having run first.
 */
package com.oblania.speedDocUserApp.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class DottedLineView extends View {
    private Paint paint;
    private Rect bounds;

    public DottedLineView(Context context) {
        super(context);
        initPaint();
    }

    public DottedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DottedLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DottedLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    private void initPaint() {
        // setLayerType exists from API 11, so the switch to software rendering is guarded.
        // Hardware acceleration only arrived in that release, so older versions already draw in
        // software.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Each length is converted from dp to pixels with the screen density. At a density of 2.0
        // the 1dp stroke becomes 2px, and each 3dp dash and gap becomes 6px.
        float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, dm);
        float dashGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, dm);
        float dashWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, dm);

        paint = new Paint();
        paint.setColor(0xffececec);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setAntiAlias(true);
        // The array alternates on and off lengths. A phase of 0 starts the pattern with a full
        // dash at the top end of the line.
        paint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap},
                0));
        bounds = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These are parent coordinates, but onDraw only uses right minus left and bottom minus
        // top, so the parent offset cancels out.
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a view 40px wide and 100px tall, the line runs from (20, 0) to (20, 100) in the
        // view's own coordinates.
        float startX = (bounds.right - bounds.left)/2f;
        float stopY = bounds.bottom - bounds.top;
        float stopX = startX;
        float startY = 0;
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }
}
