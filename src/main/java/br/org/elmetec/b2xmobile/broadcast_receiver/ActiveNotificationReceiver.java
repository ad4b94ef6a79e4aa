/*
 * Refreshes the app's notification on broadcast: when permissions check out, the application is
 * enabled and B2XApp reports a notification is showing, it clears the notification preference,
 * cancels the current notification and shows it again.
 */
package br.org.elmetec.b2xmobile.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.org.elmetec.b2xmobile.B2XApp;
import br.org.elmetec.b2xmobile.permissions_util.CheckPermission;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Utils;

public class ActiveNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (CheckPermission.getInstance().verifyAndSetPermissions(context, false)) {
			if (B2XPreferences.isApplicationEnabled(context) &&
					B2XApp.getInstance().isShowingNotification()) {

				B2XPreferences.setNotification(context, false);
				Utils.cancelNotification(context);
				Utils.showNotification(context);
			}
		}
	}
}
