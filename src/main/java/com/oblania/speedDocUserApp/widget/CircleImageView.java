/*
 * Draws the normal ImageView content into an offscreen layer, erases everything outside a circle
 * centred in the padded content area, then strokes the border on top, outside that layer. The
 * radius is half the smaller content side. Without overlay, the image circle shrinks by the border
 * width so the stroke sits beside the image instead of over it.
 */
package com.oblania.speedDocUserApp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.oblania.speedDocUserApp.R;

/**
 * 圆形的 ImageView（头像）。图片按 centerCrop 填满后裁成圆形，可带边框和底色。
 * XML 属性：civ_border_width、civ_border_color、civ_border_overlay（边框压在图片上，
 * 图片不缩进）、civ_fill_color（圆形底色，透明图片下可见）。
 */
public class CircleImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The CLEAR transfer mode turns every pixel it touches transparent inside the layer.
     */
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * INVERSE_WINDING fills everything outside the added circle, so drawing the path with
     * clearPaint cuts the image down to a disc.
     */
    private final Path outsidePath = new Path();

    private int borderWidth;
    private int borderColor = Color.BLACK;
    private boolean borderOverlay;
    private int fillColor = Color.TRANSPARENT;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
        borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
        fillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
        a.recycle();

        // Forced to centerCrop so the image fills the area before it is cut; a scale type set in
        // XML is overridden here.
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
        fillPaint.setColor(fillColor);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        outsidePath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        float outerRadius = Math.min(contentWidth, contentHeight) / 2f;
        // For example, 100 px of content with borderWidth 4 gives outerRadius 50 and an image
        // radius of 46 without overlay, or 50 with it.
        float imageRadius = borderOverlay ? outerRadius : outerRadius - borderWidth;

        // 在单独的图层里画底色和图片，再把圆外的部分清掉
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        if (fillColor != Color.TRANSPARENT) {
            canvas.drawCircle(cx, cy, imageRadius, fillPaint);
        }
        super.onDraw(canvas);
        outsidePath.reset();
        // Clamped at zero so a border wider than the radius never gives the circle a negative
        // radius.
        outsidePath.addCircle(cx, cy, Math.max(imageRadius, 0), Path.Direction.CW);
        canvas.drawPath(outsidePath, clearPaint);
        canvas.restoreToCount(layer);

        if (borderWidth > 0) {
            // A stroke is centred on its path, so the radius is pulled in by half the width to
            // keep the whole border inside outerRadius. For example, a radius of 50 - 2 = 48
            // covers 46 to 50.
            canvas.drawCircle(cx, cy, outerRadius - borderWidth / 2f, borderPaint);
        }
    }
}
