/*
 * Tracks the device's GCM registration through static flags shared by every caller: registerGCM
 * asks GCMRegistrar for an id or reuses the existing one, onRegister stores a new id in DeviceInfo
 * and sends it to the server through DeviceGCMIdAsyncTask, and onUnregister clears it. The waiting
 * flags stop duplicate register and unregister requests until a callback resets them. The retry
 * flag marks an id that still has to be sent, for example when offline or after error(). The
 * sender id must be loaded from properties before registering.
 */
package br.org.elmetec.b2xmobile.gcm;

import android.content.Context;

import br.org.elmetec.b2xmobile.model.DeviceInfo;
import br.org.elmetec.b2xmobile.ui.asynctask.DeviceGCMIdAsyncTask;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Utils;

import com.google.android.gcm.GCMRegistrar;

import java.util.Properties;

public final class GCMUtilities {
    private static final String PROPERTY_GCM = "GCMSenderId";

    private static boolean isWaitingRegister = false;
    private static boolean isWaitingUnregister = false;
    private static String gcmSenderId = "";
    private static boolean isRetryRegisterWhenHasInternetConnection = false;
    private static boolean isRetrySendGCMId = false;

    /**
     * Register deviceInfo on GCM server
     *
     * @param context
     */
    public static void registerGCM(Context context) {
        // Blocks a second register request while one is pending. The flag is cleared by onRegister,
        // by a registration error or when the device or manifest checks throw.
        if (!isWaitingRegister()) {
            Logger.log("GCMUtilities | registerGCM()");

            try {
                GCMRegistrar.checkDevice(context);
                GCMRegistrar.checkManifest(context);
                // An already registered device skips the network request and runs onRegister
                // directly with the stored id, which then returns early if that id matches
                // DeviceInfo.
                if (GCMRegistrar.isRegistered(context)) {
                    onRegister(context, GCMRegistrar.getRegistrationId(context));
                } else {
                    // The flag stays set until GCMIntentService delivers onRegistered or onError.
                    setWaitingRegister(true);
                    Logger.log("GCMUtilities | request registration");
                    GCMRegistrar.register(context, getGcmSenderId());
                }
            } catch (UnsupportedOperationException ex) { // Throw if the device not
                // support GCM service
                setWaitingRegister(false);
            } catch (IllegalStateException ex) {
                setWaitingRegister(false);
            }
        }
    }

    public static void getGCMSenderIdOnProperties(Context ctx) {
        Properties properties = Utils.readProperties(ctx);
        String gcmID = "";
        // When the key is absent, an empty sender id is stored rather than leaving the previous
        // value.
        if (Utils.propertyExists(properties, PROPERTY_GCM)) {
            gcmID = properties.getProperty(PROPERTY_GCM);
        }

        GCMUtilities.setGcmSenderId(gcmID);
    }

    /**
     * Unregister deviceInfo on GCM server
     *
     * @param context
     */
    public static void unregisterGCM(Context context) {
        // The flag is reset only in onUnregister, so requests stay blocked until that callback
        // runs.
        if (!isWaitingUnregister()) {
            setWaitingUnregister(true);
            Logger.log("GCMUtilities | unregisterGCM()");
            GCMRegistrar.unregister(context);
        }
    }

    /**
     * Check if device is registered on server
     *
     * @param context
     * @return true if is registered, false otherwise.
     */
    public static boolean isRegisteredGCM(Context context) {
        Logger.log("GCMUtilities | isRegisteredGCM");
        return GCMRegistrar.isRegistered(context);
    }

    /**
     * Method called on device registered
     *
     * @param context
     * @param registrationId
     */
    public static void onRegister(final Context context, final String registrationId) {
        setWaitingRegister(false);
        Logger.log("GCMUtilities | onRegister(" + registrationId + ")");

        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        // A missing stored id is treated as empty so the comparison below never sees null.
        String actualKey = deviceInfo.getGcmId() == null ? "" : deviceInfo.getGcmId();
        Logger.log("GCMUtilities | Actual GCM Key: " + actualKey);

        // Repeating the same id is a no-op: for example a stored id equal to registrationId skips
        // saving and sending, and a null or empty id is never stored.
        if (registrationId != null && !registrationId.isEmpty() && !registrationId.equals(actualKey)) {
            Logger.log("GCMUtilities | start setRegisteredOnServer");
            GCMRegistrar.setRegisteredOnServer(context, true);
            Logger.log("GCMUtilities | finished setRegisteredOnServer");

            // SAVE GCM ID ON DEVICE
            deviceInfo.setGcmId(registrationId);

            if (Utils.hasInternetConnection(context)) {
                sendDeviceGCMId(context, deviceInfo);
            } else {
                // Offline, the id is kept locally and the retry flag marks it for sending later.
                setRetrySendGCMId(true);
            }
        }
    }

    public static void sendDeviceGCMId(Context context, DeviceInfo deviceInfo) {
        // Cleared before the task starts; only error() or an offline onRegister sets it again.
        setRetrySendGCMId(false);
        DeviceGCMIdAsyncTask task = new DeviceGCMIdAsyncTask(context);
        task.execute(deviceInfo);
    }

    /**
     * Records a failure by marking the GCM id for resending and logging the exception.
     */
    public static void error(Exception e) {
        setRetrySendGCMId(true);
        Logger.error(e);
    }

    public static void onUnregister(Context context, String registrationId) {
        setWaitingUnregister(false);
        GCMRegistrar.setRegisteredOnServer(context, false);
        // Clearing the stored id means the next onRegister will treat any id as new and send it.
        DeviceInfo.getInstance(context).setGcmId(null);
    }

    public static boolean isWaitingRegister() {
        return isWaitingRegister;
    }

    public static void setWaitingRegister(boolean isWaitingRegister) {
        GCMUtilities.isWaitingRegister = isWaitingRegister;
    }

    public static boolean isWaitingUnregister() {
        return isWaitingUnregister;
    }

    public static void setWaitingUnregister(boolean isWaitingUnregister) {
        GCMUtilities.isWaitingUnregister = isWaitingUnregister;
    }

    public static String getGcmSenderId() {
        return gcmSenderId;
    }

    public static void setGcmSenderId(String gcmSenderId) {
        GCMUtilities.gcmSenderId = gcmSenderId;
    }

    public static boolean isRetryRegisterWhenHasInternetConnection() {
        return isRetryRegisterWhenHasInternetConnection;
    }

    public static void setRetryRegisterWhenHasInternetConnection(
            boolean isRetryRegisterWhenHasInternetConnection) {
        GCMUtilities.isRetryRegisterWhenHasInternetConnection = isRetryRegisterWhenHasInternetConnection;
    }

    public static boolean isRetrySendGCMId() {
        return isRetrySendGCMId;
    }

    public static void setRetrySendGCMId(boolean isRetrySendGCMId) {
        GCMUtilities.isRetrySendGCMId = isRetrySendGCMId;
    }
}
