// Stand-in for the rich-text editor library com.onegravity.rteditor, which no registry here serves.
package com.onegravity.rteditor;

import android.os.Bundle;
import android.view.ViewGroup;

import com.onegravity.rteditor.api.RTApi;

/**
 * Joins the toolbars to the editor: a toolbar button applies its effect to the editor's selection.
 */
public class RTManager {

    private RTEditText editor;

    public RTManager(RTApi rtApi, Bundle savedInstanceState) {
    }

    public void registerEditor(RTEditText editor, boolean useRichTextEditing) {
        this.editor = editor;
    }

    public void registerToolbar(ViewGroup toolbarContainer, RTToolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            toolbar.getChildAt(i).setOnClickListener(button -> editor.toggle((String) button.getTag()));
        }
    }

    /**
     * Lets go of the editor once its screen is gone.
     */
    public void onDestroy(boolean isSaved) {
        editor = null;
    }
}
