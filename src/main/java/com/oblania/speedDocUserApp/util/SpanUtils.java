/*
 * colorText copies str into a SpannableStringBuilder and applies the given color to characters
 * start up to end, with end excluded. Because the span is exclusive at both ends, text inserted
 * later at either edge stays uncolored.
 */
package com.oblania.speedDocUserApp.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpanUtils {
    /**
     * 给文字的指定位置添加颜色
     *
     * @param str
     * @param start
     * @param end
     * @param color 颜色值，int类型
     * @return
     */
    public static SpannableStringBuilder colorText(String str, int start, int end, int color) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(str);
        spanBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanBuilder;
    }
}
