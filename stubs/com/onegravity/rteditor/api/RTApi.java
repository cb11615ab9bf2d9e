// Stand-in for the rich-text editor library com.onegravity.rteditor, which no registry here serves.
package com.onegravity.rteditor.api;

import android.content.Context;

/**
 * What RTManager is built with. The stand-in needs nothing from it.
 */
public class RTApi {

    public RTApi(Context context, RTProxyImpl proxy, RTMediaFactoryImpl mediaFactory) {
    }
}
