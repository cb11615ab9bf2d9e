// Stand-in for the rich-text editor library com.onegravity.rteditor, which no registry here serves.
package com.onegravity.rteditor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.text.HtmlCompat;

import com.onegravity.rteditor.api.format.RTFormat;

/**
 * An EditText that reads and gives back its text as HTML, keeping bold, italic, underline and
 * bullet lists as spans.
 */
public class RTEditText extends AppCompatEditText {

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given HTML; null leaves the editor empty.
     */
    public void setRichTextEditing(boolean useRichTextEditing, String content) {
        SpannableStringBuilder text = new SpannableStringBuilder(
                HtmlCompat.fromHtml(content == null ? "" : content, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // paragraphs end in line breaks that would grow with every save
        while (text.length() > 0 && Character.isWhitespace(text.charAt(text.length() - 1))) {
            text.delete(text.length() - 1, text.length());
        }
        setText(text);
    }

    /**
     * The text with its formatting as HTML, or "" when there is no text.
     */
    public String getText(RTFormat format) {
        Editable text = getText();
        if (text.toString().trim().isEmpty()) return "";
        return HtmlCompat.toHtml(text, HtmlCompat.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
    }

    /**
     * Turns an effect (bold, italic, underline, bullet) on for the selection, or off where the
     * selection has it already. A bullet applies to the whole lines of the selection.
     */
    void toggle(String effect) {
        Editable text = getText();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        int flags = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
        if (effect.equals("bullet")) {
            // a paragraph span runs from a line's start to the start of the next line
            start = text.toString().lastIndexOf('\n', start - 1) + 1;
            end = text.toString().indexOf('\n', end) + 1;
            if (end == 0) end = text.length();
            flags = Spanned.SPAN_PARAGRAPH;
        }
        if (start >= end) return;

        Object span = create(effect);
        boolean found = false;
        for (Object old : text.getSpans(start, end, span.getClass())) {
            int oldStart = text.getSpanStart(old);
            int oldEnd = text.getSpanEnd(old);
            if (!sameEffect(old, span) || oldEnd <= start || oldStart >= end) continue;
            // keep the effect outside the selection
            found = true;
            text.removeSpan(old);
            if (oldStart < start) text.setSpan(create(effect), oldStart, start, flags);
            if (oldEnd > end) text.setSpan(create(effect), end, oldEnd, flags);
        }
        if (!found) text.setSpan(span, start, end, flags);
    }

    private static Object create(String effect) {
        switch (effect) {
            case "bold":
                return new StyleSpan(Typeface.BOLD);
            case "italic":
                return new StyleSpan(Typeface.ITALIC);
            case "underline":
                return new UnderlineSpan();
            default:
                return new BulletSpan();
        }
    }

    private static boolean sameEffect(Object span, Object effect) {
        return !(span instanceof StyleSpan) || ((StyleSpan) span).getStyle() == ((StyleSpan) effect).getStyle();
    }
}
