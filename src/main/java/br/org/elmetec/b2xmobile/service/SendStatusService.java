/*
 * Reports the device customization status to the server, as one of the codes 0 to 6 declared here
 * plus optional per-application entries, and retries until a send returns 200. A start with a
 * non-zero EXTRA_STATUS builds a fresh CustomizationStatus, saves it to status.json and sets the
 * pending flag; a start without one asks Util.getStatus for a stored status. The send runs on a
 * worker thread through RequestManager. Success clears the flag; failure or lack of connection
 * arms a one-shot alarm that restarts the service with no extras ten minutes later.
 */
package br.org.elmetec.b2xmobile.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import br.org.elmetec.b2xmobile.model.ApplicationStatus;
import br.org.elmetec.b2xmobile.model.CustomizationStatus;
import br.org.elmetec.b2xmobile.network.RequestManager;
import br.org.elmetec.b2xmobile.network.Response;
import br.org.elmetec.b2xmobile.samsungapps.util.Util;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class SendStatusService extends Service {
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_STATUS_LIST = "statuslist";
    /**
     * Zero doubles as "no new status": it is the getIntExtra default, so an intent without
     * EXTRA_STATUS, such as the alarm's retry intent, reuses the stored status.
     */
    public static final int STATUS_EMPTY = 0;
    public static final int CONFIG_COMPLETE = 1;
    public static final int CONFIG_INCOMPLETE = 2;
    public static final int SKIP = 3;
    public static final int NOT_USING_PARTNER_DEVICE = 4;
    public static final int DISAGREE_SAMSUNG_DISCLAIMER = 5;
    public static final int DISAGREE_PARTNER_DISCLAIMER = 6;
    public static final String PREF_NAME = "last_status_prefs";
    public static final String PREF_KEY = "last_status";
    public static final String PREF_HAS_STATUS_TO_SEND = "has_status_to_send";

    private static final long INTERVAL = 10 * 60 * 1000;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Cancel first so a queued retry does not fire after this start has already dealt with the
        // status.
        scheduleService(false);
        Logger.log("SendStatusService::onStartCommand");
        // A null intent comes from a sticky restart; only the alarm is re-armed, and only while
        // something is still pending.
        if (intent == null) {
            Logger.log("Intent null, aborting...");
            if (hasStatusToSend()) {
                scheduleService(true);
            }
            return super.onStartCommand(null, flags, startId);
        }

        int statusToSend = intent.getIntExtra(EXTRA_STATUS, STATUS_EMPTY);
        Logger.log("statusToSend:" + statusToSend);

        // Only the ArrayList type is checked by this cast; the element type is erased.
        ArrayList<ApplicationStatus> appStatusList = (ArrayList<ApplicationStatus>) intent
                .getSerializableExtra(EXTRA_STATUS_LIST);

        CustomizationStatus status = null;
        if (statusToSend == STATUS_EMPTY) {
            status = Util.getStatus(this);
        } else {
            // A new status is persisted and flagged before any network work, so it survives a
            // failed send or a killed process.
            status = new CustomizationStatus(this);
            status.setStatus(statusToSend);
            if (appStatusList != null) {
                status.addApplicationStatus(appStatusList);
            }
            setStatus(status);
            setStatusToSend(true);
        }

        Logger.log("hasStatusToSend? " + hasStatusToSend() + " status:" + status);

        // The flag defaults to true when never written, so on a first run with nothing stored it
        // is the null status that stops here.
        if (!hasStatusToSend() || status == null) {
            Logger.log("No status to send, aborting...");
            return super.onStartCommand(intent, flags, startId);
        }

        if (!Utils.hasInternetConnection(this)) {
            scheduleService(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        final CustomizationStatus customizationStatusToSend = status;
        Logger.log("SendStatusService::onStartCommand->STATUS: " + customizationStatusToSend.getStatus());
        // sendStatus returns the server's response directly, so it runs off the main thread; the
        // outcome is recorded before stopSelf.
        new Thread() {
            @Override
            public void run() {
                if (sendStatus(customizationStatusToSend)) {
                    setStatus(customizationStatusToSend);
                    setStatusToSend(false);
                    Logger.log("SendStatusService::onStartCommand->Status sent");
                } else {
                    Logger.log("SendStatusService::onStartCommand->Erro");
                    setStatusToSend(true);
                    scheduleService(true);
                }
                stopSelf();
            }
        }.start();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Overwrites status.json in the files directory with the status as JSON. A failed mkdirs is
     * only logged and the write is still tried. A failed file creation or write is logged and
     * swallowed, so callers get no result.
     */
    private void setStatus(CustomizationStatus status) {
        Gson gson = new Gson();
        String content = gson.toJson(status);
        File dirFile = getFilesDir();
        boolean result = false;
        if (dirFile != null) {
            if (!dirFile.exists()) {
                result = dirFile.mkdirs();
                if (!result) {
                    Logger.log("Cannot create dir: " + dirFile.getAbsolutePath());
                }
            }
        }

        Logger.log("SendStatusService::setStatus-->Saving status...");
        File file = new File(getFilesDir(), "status.json");

        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                result = file.createNewFile();
                if (!result) {
                    throw new IOException("Cannot create a temporary file");
                }
            }
            // Not opened in append mode, so any earlier content is truncated; bytes use the
            // platform default charset.
            fos = new FileOutputStream(file);
            fos.write(content.getBytes(Charset.defaultCharset()));
            Logger.log("SendStatusService::setStatus-->DONE");
        } catch (IOException e) {
            Logger.log("SendStatusService::setStatus-->ERRO");
            Logger.error(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * The same explicit intent and request code 0 on every call yield one shared PendingIntent, so
     * cancel clears the alarm an earlier call set and set replaces it. The alarm fires once,
     * 600000 ms (ten minutes) from now, and wakes the device.
     */
    private void scheduleService(boolean shedule) {
        Intent i = new Intent(this, getClass());
        Logger.log("SendStatusService::scheduleService->"
                + (shedule ? "Scheduling" : "Canceling") + " execution");
        long RETRY_TIME = System.currentTimeMillis() + INTERVAL;
        PendingIntent pit = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (shedule) {
            alarm.set(AlarmManager.RTC_WAKEUP, RETRY_TIME, pit);
        } else {
            alarm.cancel(pit);
        }
        Logger.log("SendStatusService::scheduleService->DONE");
    }

    /**
     * Success means code 200 only. resultCode starts at 500, so a thrown error or a null response
     * counts as failure. A response whose getMeta returns null throws on the next line, is caught
     * below and also leaves 500.
     */
    private boolean sendStatus(CustomizationStatus status) {
        RequestManager rm = new RequestManager(getApplicationContext());
        int resultCode = 500;

        try {
            Response<String> response = rm.sendApplicationStatus(status);
            if (response != null) {
                resultCode = response.getMeta().getCode();
            }

        } catch (Throwable e) {
            Logger.error(e);
        }

        Logger.log("SendStatusService::sendStatus->ResultCode: "
                + resultCode);
        return resultCode == 200;
    }

    /**
     * An absent key reads as true, so a never-written flag counts as pending.
     */
    private boolean hasStatusToSend() {
        SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return pref.getBoolean(PREF_HAS_STATUS_TO_SEND, true);
    }

    /**
     * commit stores the flag synchronously, before the worker calls stopSelf.
     */
    private void setStatusToSend(boolean status) {
        SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_HAS_STATUS_TO_SEND, status);
        editor.commit();
    }
}
