/*
 * Holds one static view helper and cannot be instantiated.
 */
package com.oblania.speedDocUserApp.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * 把 view 从它的父布局中移除，以便再次添加到别的布局。没有父布局时什么也不做。
     */
    public static void removeFromParent(View view) {
        ViewParent parent = view.getParent();
        // The instanceof check also covers a null parent, so a detached view is left alone.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
