// Stand-in for the rich-text editor library com.onegravity.rteditor, which no registry here serves.
package com.onegravity.rteditor.api;

import android.app.Activity;

/**
 * Hands the activity to RTApi. The stand-in needs nothing from it.
 */
public class RTProxyImpl {

    public RTProxyImpl(Activity activity) {
    }
}
