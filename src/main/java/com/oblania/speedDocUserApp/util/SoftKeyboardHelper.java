/*
 * Registers itself on the decor view's tree observer at construction. On every layout pass it
 * compares the bottom of the visible window with the root view height. It remembers the last
 * reported state in keyboardShown and calls the listener only when that state flips, passing the
 * covered height when shown and 0 when hidden.
 */
package com.oblania.speedDocUserApp.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起：比较窗口的可见区域与根布局的高度。
 */
public class SoftKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View decorView;
    private final Rect visibleFrame = new Rect();
    private SoftKeyboardListener listener;
    private boolean keyboardShown;

    public interface SoftKeyboardListener {
        void onSoftKeyboardChanged(boolean show, int keyboardHeight);
    }

    public SoftKeyboardHelper(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setSoftKeyboardListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        int rootHeight = decorView.getRootView().getHeight();
        // 被遮住的高度超过根布局的四分之一时认为软键盘弹出了
        int keyboardHeight = rootHeight - visibleFrame.bottom;
        // For example, with a 2000 px root and a visible bottom at 1200, 800 > 500, so the
        // keyboard counts as shown with height 800; a thin bar at the bottom stays under the
        // quarter.
        boolean shown = keyboardHeight > rootHeight / 4;
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (listener != null) {
                listener.onSoftKeyboardChanged(shown, shown ? keyboardHeight : 0);
            }
        }
    }
}
