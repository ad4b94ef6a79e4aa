/*
 * Starts AutoLaunchNotificationService when a boot-completed broadcast or the custom manual-start
 * action arrives, provided the permission check passes without prompting.
 */
package br.org.elmetec.b2xmobile.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.org.elmetec.b2xmobile.permissions_util.CheckPermission;
import br.org.elmetec.b2xmobile.service.AutoLaunchNotificationService;

public class ApplicationAutoLaunchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (CheckPermission.getInstance().verifyAndSetPermissions(context, false)) {
            boolean actionIsStartAPP = intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED);
            boolean actionIsManualStart = intent.getAction().equals("ApplicationAutoLaunchReceiver.MANUAL_START");
            // Any other action is ignored, so adding a trigger means adding a comparison here.
            if ((actionIsStartAPP) || (actionIsManualStart)) {
                Intent it = new Intent(context, AutoLaunchNotificationService.class);
                context.startService(it);
            }
        }
    }
}
