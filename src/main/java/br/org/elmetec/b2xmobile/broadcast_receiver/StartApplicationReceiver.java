/*
 * Reacts to boot completion and connectivity changes once permissions pass. A boot marks the
 * boot-completed preference and, if the application is enabled, calls AppManager.enableApp; a
 * connectivity change that still has a connection starts ApplicationManagerService flagged as
 * coming from this receiver and shows the update notification when one is pending.
 */
package br.org.elmetec.b2xmobile.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import br.org.elmetec.b2xmobile.permissions_util.CheckPermission;
import br.org.elmetec.b2xmobile.service.ApplicationManagerService;
import br.org.elmetec.b2xmobile.util.AppManager;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Utils;

public class StartApplicationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CheckPermission.getInstance().verifyAndSetPermissions(context, false)) {

            execute(context, intent);
        }

    }

    private void execute(Context ctx, Intent intent) {
        boolean setAlarm = false;
        // setAlarm is true only for CONNECTIVITY_ACTION without EXTRA_NO_CONNECTIVITY, so losing
        // the connection does nothing here.
        if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                setAlarm = true;
            }
        }

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Logger.log("onReceive::StartApplicationReceiver ACTION_BOOT_COMPLETED received");
            B2XPreferences.setBootCompleted(ctx, true);
            // For the boot action setAlarm is always false, because it is set only for the
            // connectivity action, so this reduces to the enabled check.
            if ((!setAlarm) && (B2XPreferences.isApplicationEnabled(ctx))) {
                AppManager.enableApp(ctx);
            }

        }

        if (setAlarm) {
            if (B2XPreferences.isApplicationEnabled(ctx)) {
                Intent it = new Intent(ctx, ApplicationManagerService.class);
                it.putExtra(ApplicationManagerService.APP_RECEIVER, true);
                ctx.startService(it);

                if (B2XPreferences.hasUpdateNotification(ctx)) {
                    Utils.showHasUpdateNotification(ctx);
                }
            }

        }
    }
}
