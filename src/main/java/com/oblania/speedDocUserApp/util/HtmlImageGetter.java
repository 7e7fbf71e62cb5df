/*
 * Supplies images for HTML text rendered into a TextView. It returns an empty placeholder drawable
 * at once and fills it in when Glide finishes loading the source. When the load finishes, the
 * bitmap is stored in the placeholder, the bounds are set to the bitmap's size, and the TextView's
 * text is set again so the layout picks up the new size.
 */
package com.oblania.speedDocUserApp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 藉由 Html.ImageGetter 載入
 */
public class HtmlImageGetter implements Html.ImageGetter {

    private Context context;
    private class LazyBitmapDrawable extends BitmapDrawable {
        /**
         * The bitmap stays null until Glide delivers it, and draw paints nothing until then.
         */
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                // The bitmap is drawn at the origin at its own size, not scaled to the bounds.
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }

    private TextView textView;

    public HtmlImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context=context;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LazyBitmapDrawable drawable = new LazyBitmapDrawable();
        try {
                Glide.with(context).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        drawable.bitmap = resource;
                        drawable.setBounds(0, 0, resource.getWidth(), resource.getHeight());

                        textView.invalidate();
                        // Setting the same text again makes the TextView rebuild its layout.
                        // invalidate alone only redraws and would keep the placeholder's empty
                        // bounds.
                        textView.setText(textView.getText());
                    }
                });

        return drawable;

        } catch (Exception e) {
            e.printStackTrace();
            // If starting the load throws, the method returns null instead of a placeholder.
            return null;
        }
    }

}
