/*
 * On any broadcast it receives, it clears the Samsung Account shared preferences, the same cleanup
 * that onLogoutClicked in the controller activity performs.
 */
package br.org.elmetec.b2xmobile.samsungapps.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.org.elmetec.b2xmobile.samsungapps.util.SamsungAccountSharedPreferencesHelper;
import br.org.elmetec.b2xmobile.util.Logger;

public class SamsungAccountSignoutBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.log(SamsungAccountSignoutBroadcastReceiver.class.getSimpleName() + "onReceive::cleaning Galaxy Apps access token");
        SamsungAccountSharedPreferencesHelper.cleanSharedPreferences(context);
    }
}
