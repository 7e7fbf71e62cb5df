/*
 * An EditText that rejects incoming text equal to one of a fixed set of emoji code points.
 * setFilters is overridden so that a single lazily created EmojiFilter is installed, whatever
 * array is passed in. The filter's static block fills a shared set of one-code-point strings once
 * per class load, and filter compares each incoming chunk against that set.
 */
package com.oblania.speedDocUserApp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

public class EmojiEditText extends EditText {
    private static final String TAG = EmojiEditText.class.getSimpleName();

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private EmojiFilter inputFilter;
    @Override
    public void setFilters(InputFilter[] filters) {
        // Creating the filter lazily here guarantees it exists on the first call, even if that
        // call arrives while the superclass constructor is still running and field initialisers
        // have not run yet.
        if (inputFilter == null) {
            inputFilter = new EmojiFilter();
        }

        // Filters passed by the caller, such as a length limit, are not kept, so the emoji filter
        // is the only active one.
        InputFilter[] newFilters = new InputFilter[]{
                inputFilter
        };

        super.setFilters(newFilters);
    }

    private static class EmojiFilter implements InputFilter{
        /**
         * The set is static, so it is built once and shared by every EmojiEditText.
         */
        private static Set<String> emojis = null;
        static {
            emojis = new HashSet<>();
            // Ranges are inclusive, and overlaps add nothing new because this is a set. The
            // enclosed characters are 0x24C2 and 0x1F170..0x1F251; the code points between them
            // include Chinese characters and punctuation, which must stay allowed.
            addRange(emojis, 0x1F601, 0x1F64F);
            addRange(emojis, 0x2702, 0x27B0);
            addRange(emojis, 0x1F680, 0x1F6C0);
            addRange(emojis, 0x24C2, 0x24C2);
            addRange(emojis, 0x1F170, 0x1F251);
            addRange(emojis, 0x1F600, 0x1F636);
            addRange(emojis, 0x1F681, 0x1F6C5);
            addRange(emojis, 0x1F30D, 0x1F567);
        }

        /**
         * Each code point from start to end inclusive is added as its own string.
         * Character.toChars yields a surrogate pair above 0xFFFF, so 0x1F601 becomes a two-char
         * string. A start greater than end adds nothing.
         */
        private static void addRange(Set<String> set, int start, int end){
            if (set == null || start > end) return;
            int codePoint;
            for (codePoint = start; codePoint <= end; codePoint++) {
                emojis.add(new String(Character.toChars(codePoint)));
            }
        }
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The whole replacement chunk is compared. When a typed emoji equals a set entry,
                // returning an empty string discards it. Returning source accepts the input
                // unchanged.
                if (emojis.contains(source.toString())) {
                    return "";
                }
            return source;
        }
    }
}
