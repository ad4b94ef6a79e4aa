/*
 * Exposes one method to WebView page JavaScript that finishes the wrapped activity.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import android.app.Activity;
import android.webkit.JavascriptInterface;

class WebAppInterface {
	
	Activity mActivity;

    WebAppInterface(Activity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void finishActivity() {
    	mActivity.finish();
    }
}
