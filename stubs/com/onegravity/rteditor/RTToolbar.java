// Stand-in for the rich-text editor library com.onegravity.rteditor, which no registry here serves.
package com.onegravity.rteditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of buttons; each button's tag (bold, italic, underline or bullet) names the effect that
 * RTManager applies to the registered editor.
 */
public class RTToolbar extends LinearLayout {

    public RTToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
