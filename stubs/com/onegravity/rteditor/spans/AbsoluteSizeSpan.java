// Stand-in for the rich-text editor library com.onegravity.rteditor, which no registry here serves.
package com.onegravity.rteditor.spans;

/**
 * A text size span whose value BaseListItemSpan reads.
 */
public class AbsoluteSizeSpan extends android.text.style.AbsoluteSizeSpan {

    public AbsoluteSizeSpan(int size) {
        super(size);
    }

    public int getValue() {
        return getSize();
    }
}
