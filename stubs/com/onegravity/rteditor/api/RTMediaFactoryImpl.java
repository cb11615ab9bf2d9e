// Stand-in for the rich-text editor library com.onegravity.rteditor, which no registry here serves.
package com.onegravity.rteditor.api;

import android.content.Context;

/**
 * Would create images and other media in the editor; the stand-in edits text only.
 */
public class RTMediaFactoryImpl {

    public RTMediaFactoryImpl(Context context, boolean externalStorage) {
    }
}
