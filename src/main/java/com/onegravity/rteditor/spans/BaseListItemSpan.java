/*
 * Picks a list item's text size from the first character in start..end that is not U+200B or
 * U+FFEF, taking the value of the last AbsoluteSizeSpan found at that character. If there is no
 * such character or no span, the caller's default size is returned.
 */
package com.onegravity.rteditor.spans;

import android.text.Spanned;

public abstract class BaseListItemSpan {

    BaseListItemSpan() {
    }

    float determineTextSize(Spanned text, int start, int end, float defaultTextSize) {
        int firstVisibleCharPosition = firstVisibleCharIndex(text, start, end);
        if (firstVisibleCharPosition >= 0) {
            AbsoluteSizeSpan[] spans = text.getSpans(firstVisibleCharPosition,
                    firstVisibleCharPosition, AbsoluteSizeSpan.class);
            if (spans.length > 0) {
                AbsoluteSizeSpan span = spans[spans.length - 1];
                return span.getValue();
            }
        }

        return defaultTextSize;
    }

    private int firstVisibleCharIndex(final Spanned text, int start, int end) {
        int pos = start;
        while (pos < end) {
            if (isVisibleChar(text.charAt(pos))) {
                return pos;
            }
            pos++;
        }

        // -1 covers both an empty range (start >= end) and a range holding only the skipped
        // characters, and it sends determineTextSize to the default size.
        return -1;
    }

    // currently we only check for ZERO_WIDTH_SPACE and U+FFEF. There might be
    // other non-visible characters
    private boolean isVisibleChar(char c) {
        return !(c == '\u200B' || c == '\uFFEF');
    }

}
