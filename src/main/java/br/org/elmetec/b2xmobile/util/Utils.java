/*
 * Static helpers for connectivity checks, file cleanup, silent APK installation through the
 * enterprise policy service, alarms, one ongoing notification, installed-version checks and the
 * self-update flow. Some methods share static state: setAutoStartTimer stores the AlarmManager and
 * PendingIntent that startTimer and cancelTimer use, and showCustomizationNotification stores the
 * NotificationManager that cancelNotification needs. The two cancel calls do nothing until the
 * matching set or show call has run in the process. For an update check,
 * checkUpdatesAndStartApplication reads the DeviceType from Repository and compares its version
 * with this package's versionCode from currentVersion. It then hands off to manageUpdate, which
 * writes preferences, calls an OnUpdateListener and may open SoftwareUpdateAvailableActivity.
 */
package br.org.elmetec.b2xmobile.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.org.elmetec.b2xmobile.B2XApp;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.model.Application.ApplicationVersionStatus;
import br.org.elmetec.b2xmobile.model.ApplicationList;
import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.service.SendStatusService;
import br.org.elmetec.b2xmobile.service.StartApplicationService;
import br.org.elmetec.b2xmobile.ui.activity.CheckPermissionActivity;
import br.org.elmetec.b2xmobile.ui.activity.SoftwareUpdateAvailableActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Properties;

public class Utils {
    /**
     * Extra set to true on the intent that the 20-minute auto-start alarm opens, which marks that
     * launch as coming from the timer.
     */
    public static final String START_FROM_TIMER = "START_FROM_TIMER";
    public static final String IMAGE_THUMB_SUFFIX = "_thumb";
    public static final int FINISH_ALL_ACTIVYTY = 20;
    /**
     * Action of the intent that checkUpdatesAndStartApplication builds and passes to manageUpdate.
     */
    public static final String UPDATE_CHECK_ACTION = "UPDATE_CHECK_ACTION";
    /**
     * Boolean extra on that intent. manageUpdate sets it to true only in its mandatory branch and
     * to false in every other branch.
     */
    public static final String UPDATE_MANDATORY_FOUND = "UPDATE_MANDATORY_FOUND";
    public static final int CHECK_CONNECTION_INTERVAL_MILLIS = 30 * 1000;
    private static final String CW_PROPERTIES_FIILE_NAME = "cw_properties.properties";
    /**
     * Assigned by showCustomizationNotification and read by cancelNotification. It stays null
     * until a notification has been shown in this process.
     */
    private static NotificationManager notificationManager;
    /**
     * These two fields are assigned only by setAutoStartTimer, so startTimer and cancelTimer act
     * on the manager and intent from the most recent auto-start call.
     */
    private static AlarmManager alarmManager;
    private static PendingIntent pendingIntent;
    /**
     * Limit for hasMinSpaceLeft. Free space must be strictly above it, so exactly 20 MB counts as
     * too little.
     */
    private static final long MIN_SPACE_LEFT_IN_MB = 20L;

    public static boolean hasInternetConnection(Context ctx) {
        // A connected Wi-Fi or mobile interface is enough. The result says nothing about whether
        // any server can be reached.
        return hasInternetConnectionWifi(ctx) || hasInternetConnection3g(ctx);
    }

    public static void sendStatusToServer(Context ctx, int status) {
        // When no DeviceType has been loaded, nothing is recorded and no service is started.
        if (Repository.getDeviceType() != null) {
            // The status is stored on the cached DeviceType before the service starts. The send
            // happens in SendStatusService, and this call returns right away.
            Repository.getDeviceType().setCustomizationStatus(status);
            Intent it = new Intent();
            it.setClass(ctx, SendStatusService.class);
            it.putExtra(SendStatusService.EXTRA_STATUS, status);
            ctx.startService(it);
        }
    }

    public static boolean hasInternetConnectionWifi(Context ctx) {
        ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null when the device has no interface of that type, and null
        // counts as not connected.
        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (wifi != null && wifi.isConnected());
    }

    public static boolean hasInternetConnection3g(Context ctx) {
        ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (mobile != null && mobile.isConnected());
    }

    /**
     * Files under path are deleted recursively, but the directories themselves are kept. The
     * external cache directory is then cleared on every call, even when path is null; a null ctx
     * leaves it alone, which is how the folders inside the cache are emptied.
     */
    public static void deleteDirContents(File path, Context ctx) {
        if (path != null && path.exists()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {

                    if (files[i].isDirectory()) {
                        // The recursive call passes ctx along, so each nested call also runs the
                        // cache-clearing block below.
                        deleteDirContents(files[i], ctx);
                    } else {
                        // A failed delete is only logged and does not stop the loop.
                        boolean result = files[i].delete();
                        Logger.log("Deleting file " + files[i].getAbsolutePath() + " - " + result);
                    }
                }
            }
        }

        File pathCache = ctx != null ? ctx.getExternalCacheDir() : null;

        if (pathCache != null && pathCache.exists()) {
            File[] files = pathCache.listFiles();
            if (files != null) {

                for (int i = 0; i < files.length; i++) {

                    if (files[i].isDirectory()) {
                        deleteDirContents(files[i], null);
                    } else {
                        boolean result = files[i].delete();
                        if (!result) {
                            Logger.log("Cannot delete file: " + files[i].getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true for an empty list. A single app that allows download over 3G is enough to
     * return false.
     */
    public static boolean isDownloadOnlyByWifi(List<Application> listApp) {
        boolean isOnlyWifi = true;
        for (Application application : listApp) {
            if (application.isDownloadBy3G()) {
                isOnlyWifi = false;
                break;
            }
        }
        return isOnlyWifi;
    }

    /**
     * Installs through the enterprise ApplicationPolicy rather than the system installer screen.
     * Every failure becomes a RuntimeException: a null context, a missing policy service, or a
     * false result from installApplication.
     */
    @SuppressLint("WrongConstant")
    public static void installApp(Context ctx, File path) throws Exception {
        if (ctx == null) {
            throw new RuntimeException("Context is null");
        }

        // The service name is a plain string rather than a Context constant, which is why lint's
        // WrongConstant check is suppressed above.
        EnterpriseDeviceManager edm = ((EnterpriseDeviceManager) ctx.getSystemService("enterprise_policy"));

        if (edm == null) {
            Logger.log("ApkInstallationActivity::installApp->mEDM is null!!!");
            throw new RuntimeException("MDM is not supperted.");
        }

        Logger.log("ApkInstallationActivity::installApp->Path: " + path.getAbsolutePath());
        ApplicationPolicy mAppPolicy = edm.getApplicationPolicy();

        if (!mAppPolicy.installApplication(path.getAbsolutePath(), false)) {
            throw new RuntimeException("Error to install app from: " + path.getAbsolutePath());
        }
    }

    public static String getNameApk(Application app) {
        // Builds the file name from the app id, so id 7 gives "File7.apk".
        return "File" + app.getId() + ".apk";
    }

    /**
     * Sets a one-shot alarm, not a repeating one. RTC_WAKEUP wakes the device at now + interval,
     * interval 0 fires at once, and shedule false cancels instead.
     */
    public static void scheduleService(Context context, boolean shedule, long interval, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        Logger.log("Utils::scheduleService->" + cls.getName() + "::" + (shedule ? "Scheduling" : "Canceling") + " execution");
        // Request code 0 with no extras and flags 0 resolves to the same PendingIntent for the
        // same class on every call. That lets the cancel branch find an alarm set by an earlier
        // call.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (shedule && interval != 0) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pendingIntent);
        } else if (shedule && interval == 0) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }

        Logger.log("Utils::scheduleService->DONE");
    }

    /**
     * Arms an alarm 20 minutes ahead (1000 × 60 × 20 = 1,200,000 ms) that opens
     * CheckPermissionActivity with START_FROM_TIMER set.
     */
    public static void setAutoStartTimer(Context ctx) {
        long time = System.currentTimeMillis() + (1000 * 60 * 20);
        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Logger.log("Utils::setAlarm-> Alarm to open application");
        Intent it = new Intent(ctx, CheckPermissionActivity.class);
        it.putExtra(START_FROM_TIMER, true);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent so the new extras are
        // delivered. The result is kept in the static field for cancelTimer.
        pendingIntent = PendingIntent.getActivity(ctx, 0, it, PendingIntent.FLAG_CANCEL_CURRENT);
        // startTimer first cancels any alarm with a matching intent, then sets the new one.
        startTimer(ctx, time);
    }

    public static void showNotification(Context ctx) {
        // A stored preference guards this call. Once the flag is set, later calls post nothing.
        if (!B2XPreferences.isSetNotification(ctx)) {
            showCustomizationNotification(ctx, R.string.notification_description);
            B2XPreferences.setNotification(ctx, true);
        }
    }

    public static void showHasUpdateNotification(Context ctx) {
        showCustomizationNotification(ctx, R.string.application_update_message);
    }

    /**
     * Every message is posted under id 1, so an update message replaces the customization message
     * instead of adding a second notification.
     */
    public static void showCustomizationNotification(Context ctx, int messageResId) {
        notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.drawable.cw4_white)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(ctx.getString(messageResId))
                .setOngoing(true)
                .setAutoCancel(true);

        Intent resultIntent = new Intent(ctx, CheckPermissionActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);

        // addParentStack builds back navigation from the parent declared in the manifest for
        // CheckPermissionActivity.
        stackBuilder.addParentStack(CheckPermissionActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // FLAG_ONE_SHOT lets the tap intent be sent only once. FLAG_UPDATE_CURRENT refreshes an
        // existing matching PendingIntent.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        notificationManager.notify(1, builder.build());
        // This app-wide flag tracks visibility, and cancelNotification sets it back to false.
        B2XApp.getInstance().setShowingNotification(true);
    }

    /**
     * Needs setAutoStartTimer to have filled alarmManager and pendingIntent first. It uses RTC
     * rather than RTC_WAKEUP, so on a sleeping device the alarm is delivered at the next wake.
     */
    private static void startTimer(Context context, long time) {
        cancelTimer(context);
        alarmManager.set(AlarmManager.RTC, time, pendingIntent);
    }

    public static void cancelTimerAndNotification(Context context) {
        cancelNotification(context);
        cancelTimer(context);
    }

    public static void cancelTimer(Context context) {
        // Does nothing before setAutoStartTimer has run in this process, because that is the only
        // place the manager is assigned.
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    public static String getScreenshotUrl(String mUrl) {
        // Removes every "_thumb" in the URL, so ".../img_thumb.png" becomes ".../img.png".
        return mUrl.replace(IMAGE_THUMB_SUFFIX, "");
    }

    /**
     * Looks up the package on the device and compares its version with the required one. A package
     * that is not found, or a dot-free version that is not a number, gives NOT_INSTALLED.
     */
    public static ApplicationVersionStatus isAppInstalledAndUpToDate(Context context, Application application) {
        PackageManager pm = context.getPackageManager();
        ApplicationVersionStatus status = ApplicationVersionStatus.NOT_INSTALLED;

        try {
            String appPackage = "";
            // appId takes priority, and packageName is used only when appId is null or empty.
            if (application.getAppId() != null && !application.getAppId().isEmpty()) {
                appPackage = application.getAppId();
            } else if (application.getPackageName() != null && !application.getPackageName().isEmpty()) {
                appPackage = application.getPackageName();
            }
            // Throws NameNotFoundException when the package is not installed; the catch below
            // handles it.
            PackageInfo packageInfo = pm.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);

            if (application.getVersion().contains(".")) {
                // A version containing a dot is compared with the installed versionName part by
                // part, numeric parts as numbers ("1.10" is above "1.9"). Any other version is
                // parsed as an integer and compared with versionCode. An installed value equal to
                // or above the required one counts as INSTALLED.
                if (compareVersionNames(packageInfo.versionName, application.getVersion()) >= 0) {
                    status = ApplicationVersionStatus.INSTALLED;
                } else {
                    status = ApplicationVersionStatus.OLD_VERSION;
                }
            } else {
                // With versionCode 12, a required "10" gives INSTALLED and a required "15" gives
                // OLD_VERSION.
                if (packageInfo.versionCode >= Integer.parseInt(application.getVersion())) {
                    status = ApplicationVersionStatus.INSTALLED;
                } else {
                    status = ApplicationVersionStatus.OLD_VERSION;
                }
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            status = ApplicationVersionStatus.NOT_INSTALLED;
        }
        return status;
    }

    /**
     * Returns the sign of installed minus required. A missing part counts as "0", so "1.2" equals
     * "1.2.0". Parts that are both all digits are compared as BigInteger, so very long parts
     * cannot overflow. Other parts use String.compareTo: "2.0-beta" against "2.0" compares
     * "0-beta" with "0", and the longer string wins, giving a positive result.
     */
    private static int compareVersionNames(String installed, String required) {
        String[] installedParts = installed.split("\\.");
        String[] requiredParts = required.split("\\.");
        for (int i = 0; i < Math.max(installedParts.length, requiredParts.length); i++) {
            String a = i < installedParts.length ? installedParts[i] : "0";
            String b = i < requiredParts.length ? requiredParts[i] : "0";
            int result = a.matches("\\d+") && b.matches("\\d+")
                    ? new BigInteger(a).compareTo(new BigInteger(b)) : a.compareTo(b);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Forwards only the six known status codes, and any other number sends nothing. In every case
     * the external cache is cleared, because deleteDirContents with a null path still empties it.
     */
    public static void sendStatusServer(Context context,int number){
        if (number == SendStatusService.SKIP) {
            Utils.sendStatusToServer(context, SendStatusService.SKIP);
        } else if (number == SendStatusService.CONFIG_COMPLETE) {
            Utils.sendStatusToServer(context, SendStatusService.CONFIG_COMPLETE);
        } else if (number == SendStatusService.CONFIG_INCOMPLETE) {
            Utils.sendStatusToServer(context, SendStatusService.CONFIG_INCOMPLETE);
        } else if (number == SendStatusService.DISAGREE_PARTNER_DISCLAIMER) {
            Utils.sendStatusToServer(context, SendStatusService.DISAGREE_PARTNER_DISCLAIMER);
        }else if (number == SendStatusService.DISAGREE_SAMSUNG_DISCLAIMER) {
            Utils.sendStatusToServer(context, SendStatusService.DISAGREE_SAMSUNG_DISCLAIMER);
        }else if (number == SendStatusService.NOT_USING_PARTNER_DEVICE) {
            Utils.sendStatusToServer(context, SendStatusService.NOT_USING_PARTNER_DEVICE);
        }

        Utils.deleteDirContents(null, context);
    }

    /**
     * Cancels id 1, the id showCustomizationNotification posts under. Does nothing if no
     * notification was shown in this process.
     */
    public static void cancelNotification(Context context) {
        if (notificationManager != null) {
            B2XApp.getInstance().setShowingNotification(false);
            notificationManager.cancel(1);
        }
    }

    public static long getAvailableSpaceOnSDCardInMB(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are cast to long before multiplying, so large storage cannot overflow int.
        // 1048576 is 1024 × 1024 bytes per MB, and integer division truncates: 100,000 blocks of
        // 4096 bytes is 409,600,000 bytes, which gives 390 MB.
        return (long)stat.getAvailableBlocks() * (long)stat.getBlockSize() / 1048576L;
    }

    public static boolean hasMinSpaceLeft(){
        return getAvailableSpaceOnSDCardInMB() > MIN_SPACE_LEFT_IN_MB;
    }

    /**
     * Always returns a Properties object. It is empty when the asset is missing or unreadable, and
     * errors are only logged.
     */
    public static Properties readProperties(Context context) {
        Properties prop = new Properties();
        InputStream in = null;
        try {
            AssetManager assetManager = context.getAssets();
            in = assetManager.open(CW_PROPERTIES_FIILE_NAME);

            if (in != null) {
                prop.load(in);
                in.close();
            }
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        return prop;
    }

    public static boolean propertyExists(Properties prop, String propertyName) {
        // A null Properties object, a missing key and an empty value all count as absent.
        return prop != null && prop.getProperty(propertyName) != null && !prop.getProperty(propertyName).isEmpty();
    }

    /**
     * Walks every list held by Repository and returns true at the first mandatory app that is
     * missing or outdated. Non-mandatory apps are never checked, and a null list gives false.
     */
    public static boolean hasMandatoryAppNotInstalledOrOutdated(Context context) {

        List<ApplicationList> appsList = Repository.getAppList();
        if (appsList != null) {

            for (ApplicationList apps : appsList) {

                for (Application app : apps.getApplication()) {

                    if (app.isMandatory()) {
                        ApplicationVersionStatus applicationStatus = Utils.isAppInstalledAndUpToDate(context, app);
                        if (applicationStatus == ApplicationVersionStatus.NOT_INSTALLED || applicationStatus == ApplicationVersionStatus.OLD_VERSION) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, so
            // unregistering twice only logs a message.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger.log("Utils::unregisterReceiver::IllegalArgumentException");
        }
    }

    /**
     * Returns 0 when the lookup fails, which makes any positive server version count as newer.
     */
    public static int currentVersion(Context ctx) {
        int currentVersion = 0;
        try {
            currentVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("currentVersion not found");
        }
        return currentVersion;
    }

    /**
     * Only a server version strictly above the current one counts as an update. A mandatory update
     * always opens the update screen. An optional one opens it only if the stored optional-update
     * version differs and it has not been shown yet. The listener gets onHasUpdate(mandatory) when
     * the screen opens, and otherwise gets onHasNotUpdate once at the end.
     */
    public static void manageUpdate(Context ctx, Intent intent, DeviceType dvc, int version, int currentVersion, OnUpdateListener listener) {
        boolean hasUpdate = false;
        if (dvc != null) {
            if (version > currentVersion) {
                B2XPreferences.setHasUpdate(ctx, true);
                B2XPreferences.setDisclaimerToAccept(ctx, dvc.isDisclaimerToAccept());

                if (dvc.isMandatory()) {
                    // If the stored optional-update value equals this version, it is reset to -1
                    // once the update is mandatory.
                    if (B2XPreferences.getOptionalUpdate(ctx) == version) {
                        B2XPreferences.setOptionalUpdate(ctx, -1);
                    }

                    hasUpdate = true;
                    if (listener != null) {
                        listener.onHasUpdate(true);
                    }

                    startSoftwareUpdateAvailableActivity(ctx, dvc.isMandatory(), dvc.getUrl(), version);
                    intent.putExtra(UPDATE_MANDATORY_FOUND, true);
                } else if (B2XPreferences.getOptionalUpdate(ctx) != version && !B2XPreferences.isOptionalUpdateShowed(ctx)) {
                    hasUpdate = true;
                    if (listener != null) {
                        listener.onHasUpdate(false);
                    }

                    // Marking the optional screen as shown makes later checks fall through to the
                    // last branch.
                    B2XPreferences.setOptionalUpdateShowed(true, ctx);
                    startSoftwareUpdateAvailableActivity(ctx, dvc.isMandatory(), dvc.getUrl(), version);
                    intent.putExtra(UPDATE_MANDATORY_FOUND, false);
                } else {
                    intent.putExtra(UPDATE_MANDATORY_FOUND, false);
                }
            } else {
                B2XPreferences.setHasUpdate(ctx, false);
                intent.putExtra(UPDATE_MANDATORY_FOUND, false);
            }
        } else {
            B2XPreferences.setHasUpdate(ctx, false);
            intent.putExtra(UPDATE_MANDATORY_FOUND, false);
        }

        // onHasNotUpdate also fires when a newer optional version exists but was already shown or
        // stored as the optional update.
        if (!hasUpdate && listener != null) {
            listener.onHasNotUpdate();
        }
    }

    public static boolean hasUpdate(Context ctx, DeviceType dvc) {
        // parseInt throws NumberFormatException for a non-numeric server version. This method does
        // not catch it, unlike checkUpdatesAndStartApplication.
        int version = Integer.parseInt(dvc.getVersion());
        int currentVersion = currentVersion(ctx);

        return version > currentVersion;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because ctx may not be an Activity. For a mandatory
     * update, CLEAR_TASK together with NEW_TASK clears the existing task, leaving the update
     * screen as its only activity.
     */
    private static void startSoftwareUpdateAvailableActivity(Context ctx, boolean mandatory, String url, int newVersion) {
        Intent it = new Intent(ctx, SoftwareUpdateAvailableActivity.class);
        it.putExtra(SoftwareUpdateAvailableActivity.EXTRA_URL, url);
        it.putExtra(SoftwareUpdateAvailableActivity.EXTRA_MANDATORY, mandatory);
        it.putExtra(SoftwareUpdateAvailableActivity.EXTRA_NEW_VERSION, newVersion);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (mandatory) {
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        ctx.startActivity(it);
    }

    /**
     * The window token comes from the focused view, so the method does nothing when activity is
     * null or no view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Returns true when PackageManager finds the package at all. Unlike isAppInstalledAndUpToDate,
     * the version is ignored.
     */
    public static boolean verifyApplicationIsInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        int status = ApplicationVersionStatus.INSTALLED.ordinal();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            status = ApplicationVersionStatus.NOT_INSTALLED.ordinal();
        }
        return status == ApplicationVersionStatus.INSTALLED.ordinal();
    }

    /**
     * Starts the service and then finishes the calling activity, so call it from the activity that
     * should close.
     */
    public static void startApplicationService(Activity activity) {
        Intent intent = new Intent(activity, StartApplicationService.class);
        activity.startService(intent);
        activity.finish();
    }

    /**
     * Any Throwable, such as a non-numeric server version, resets the stored hasUpdate flag and
     * calls onHasNotUpdate on the listener.
     */
    public static void checkUpdatesAndStartApplication(Context context, OnUpdateListener listener) {
        Intent intent = new Intent(Utils.UPDATE_CHECK_ACTION);
        try {
            Logger.log("Util::checkUpdatesAndStartApplication->Check for updates...");
            DeviceType deviceType = Repository.getDeviceType();
            // A missing device type, version or URL counts as no update, and preferences are left
            // unchanged.
            if (deviceType != null && deviceType.getVersion() != null && deviceType.getUrl() != null) {
                int version = Integer.parseInt(deviceType.getVersion());
                int currentVersion = Utils.currentVersion(context);
                Logger.log("Server: " + version);
                Logger.log("Current: " + currentVersion);
                Logger.log("Update download url: " + deviceType.getUrl());
                Utils.manageUpdate(context, intent, deviceType, version, currentVersion, listener);
            } else {
                if (listener != null) {
                    listener.onHasNotUpdate();
                }
            }
        } catch (Throwable t) {
            B2XPreferences.setHasUpdate(context, false);
            Logger.log("SoftwareUpdateService::run->Error..." + t.getMessage());
            Logger.error(t);
            if (listener != null) {
                listener.onHasNotUpdate();
            }
        }
    }

    /**
     * Returns "" if the asset cannot be opened.
     */
    public static String getFileFromAssets(Context context, String fileName) {
        String result = "";

        try {
            InputStream is = context.getResources().getAssets().open(fileName);
            result = convertStreamToString(is);
        } catch (IOException e) {
            Logger.error(e);
        }
        return result;
    }

    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and none are added back, so lines are joined
                // together: "a\nb" becomes "ab".
                sb.append(line);
            }
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Logger.error(e);
            }
        }

        return sb.toString();
    }
}
