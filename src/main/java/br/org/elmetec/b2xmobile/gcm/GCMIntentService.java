/*
 * Handles GCM callbacks: registration and unregistration are forwarded to GCMUtilities, which
 * stores or clears the device GCM id, and errors clear the waiting-register flag. Incoming
 * messages trigger a refresh of the application list only when the user is on that list and the
 * push carries a newer timestamp than the last sync. While a download or detail screen is showing,
 * the message is recorded as a pending update instead.
 */
package br.org.elmetec.b2xmobile.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.org.elmetec.b2xmobile.samsungapps.util.Util;
import br.org.elmetec.b2xmobile.ui.activity.state.UserApplicationViewState;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Logger;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String EXTRA_KEY_TIME = "timestamp";

    /**
     * The sender id is read once, at construction, so GCMUtilities.getGCMSenderIdOnProperties must
     * have run before the service is created or the empty default is used.
     */
    public GCMIntentService() {
        super(GCMUtilities.getGcmSenderId());
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Logger.log("GCMIntentService | onRegistered(" + registrationId + ")");
        Logger.log(registrationId);
        GCMUtilities.onRegister(context, registrationId);
        Logger.log("GCMIntentService | finished onRegistered");
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Logger.log("GCMIntentService | onUnregistered(" + registrationId + ")");
        GCMUtilities.onUnregister(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Logger.log("GCMIntentService | onMessage");
        B2XPreferences b2XPreferences = new B2XPreferences(context);
        Bundle bundle = intent.getExtras();
        int viewState = B2XPreferences.getApplicationListState(context);
        if (B2XPreferences.isApplicationEnabled(context)
                && b2XPreferences.canReceiveNotification()
                && viewState == UserApplicationViewState.ApplicationViewState.APPLICATION_LIST.ordinal()
                && bundle != null) {
            String timeStampFromPush = bundle.getString(EXTRA_KEY_TIME);
            if (timeStampFromPush != null) {
                long timeStampFromPushLong = Long.parseLong(timeStampFromPush);
                // Example: a push timestamp of 1500 against a stored last sync of 1200 opens the
                // list; 1200 or less is dropped as already synced.
                if (timeStampFromPushLong > B2XPreferences.getLastApplicationSyncTimeStamp(context)) {
                    Util.showApplicationListActivity(context);
                }
            }
        } else if (viewState == UserApplicationViewState.ApplicationViewState.DOWNLOAD_IN_PROGRESS.ordinal()
                || viewState == UserApplicationViewState.ApplicationViewState.APPLICATION_DETAILS.ordinal()
                || viewState == UserApplicationViewState.ApplicationViewState.DOWNLOAD_FINISHED.ordinal()) {
                // Reached whenever the first condition fails, even if the application is disabled
                // or notifications are off, as long as the view state is one of these three.
                B2XPreferences.setPenddingUpdate(getApplicationContext(), true);
        }
        else {
            Logger.log("GCMIntentService | Message ignored");
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Logger.log("GCMIntentService | onDeletedMessages");
    }

    @Override
    public void onError(Context context, String errorId) {
        Logger.log("GCMIntentService | onError");
        GCMUtilities.setWaitingRegister(false);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Logger.log("GCMIntentService | onRecoverableError");
        return super.onRecoverableError(context, errorId);
    }
}
