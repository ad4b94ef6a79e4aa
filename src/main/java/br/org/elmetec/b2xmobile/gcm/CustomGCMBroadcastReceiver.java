/*
 * Tells the GCM library's broadcast receiver to hand incoming GCM intents to GCMIntentService by
 * returning its class name.
 */
package br.org.elmetec.b2xmobile.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class CustomGCMBroadcastReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getName();
    }
}
