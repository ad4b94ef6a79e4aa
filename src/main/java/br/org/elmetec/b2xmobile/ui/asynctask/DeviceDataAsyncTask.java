/*
 * Loads this device's type from the server and, unless a mandatory update is pending, also loads
 * the list of applications meant for it. A modal progress dialog covers the work. The outcome
 * reaches the listener only as a boolean error flag. The device type and the app list are stored
 * in Repository, and the sync timestamp is stored in B2XPreferences, so later screens read them
 * from there and not from this task.
 */
package br.org.elmetec.b2xmobile.ui.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.ApplicationList;
import br.org.elmetec.b2xmobile.model.DeviceInfo;
import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.network.RequestManager;
import br.org.elmetec.b2xmobile.network.Response;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Repository;
import br.org.elmetec.b2xmobile.util.Utils;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class DeviceDataAsyncTask extends AsyncTask<DeviceInfo, Void, Void> {

    private Context context;
    private ProgressDialog dialog;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute once the background
     * work has finished.
     */
    private boolean error = false;
    private DeviceType deviceType = null;
    private OnDeviceLoadedListener listener;

    public DeviceDataAsyncTask(Context ctx, OnDeviceLoadedListener deviceLoadedListener) {
        this.context = ctx;
        this.listener = deviceLoadedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is wrapped in a Holo light theme, and setCancelable(false) keeps back presses
        // from dismissing it.
        dialog = new ProgressDialog(new ContextThemeWrapper(this.context, android.R.style.Theme_Holo_Light_Dialog_MinWidth));
        dialog.setTitle(this.context.getString(R.string.txt_title_wait));
        dialog.setMessage(this.context.getString(R.string.txt_please_wait));
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.show();
        // Set after show so that menu key presses are filtered while the dialog is open.
        dialog.setOnKeyListener(UiUtils.avoidMenuKey());
    }

    @Override
    protected Void doInBackground(DeviceInfo... params) {
        RequestManager request = new RequestManager(context);
        // Starts as true and is cleared only on the paths that finish normally. A null response,
        // or any of the caught exceptions, leaves it true.
        error = true;
        boolean hasUpdate = false;
        try {
            Response<DeviceType> response = request.getDeviceType(params[0]);
            if (response != null) {
                deviceType = response.getResult();
                Repository.setDeviceType(deviceType);

                // The update check runs only when the server gave both a version and a URL;
                // otherwise hasUpdate stays false.
                if (deviceType != null && deviceType.getVersion() != null && deviceType.getUrl() != null) {
                    hasUpdate = Utils.hasUpdate(context, deviceType);
                }

                // The app list is fetched when there is no update, or when the update is optional.
                // A mandatory update skips it and goes to the else branch, which still clears the
                // error flag. A null deviceType also goes there, because hasUpdate cannot become
                // true without a device type.
                if ((deviceType != null && !hasUpdate) || (hasUpdate && !deviceType.isMandatory())) {

                    Response<ArrayList<ApplicationList>> responseAppList = request.getApplicationList(params[0]);
                    if ((deviceType.isB2B() || deviceType.isB2C()) && responseAppList != null) {
                        List<ApplicationList> appList = responseAppList.getResult();
                        Repository.setAppList(appList, context);
                        error = false;
                        // The timestamp of the first entry is saved as the last application sync
                        // time, and an empty list leaves the saved time unchanged.
                        if (appList != null && appList.size() > 0) {
                            B2XPreferences.setLastApplicationSync(context, appList.get(0).getTimestamp());
                        }
                    } else {
                        // Device types that are neither B2B nor B2C, or a null app-list response,
                        // store no list but are not treated as an error.
                        error = false;
                    }
                } else {
                    error = false;
                }

            }
        } catch (ConnectTimeoutException cte) {
            Logger.error(cte);
        } catch (JSONException json) {
            Logger.error(json);
        } catch (ClientProtocolException cp) {
            Logger.error(cp);
        } catch (IOException ioe) {
            Logger.error(ioe);
        } catch (IllegalStateException isle) {
            Logger.error(isle);
        } catch (JsonSyntaxException jse) {
            Logger.error(jse);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (dialog != null) {
            UiUtils.closeDialog(dialog);
        }
        // Null-checked so the task can run without anyone listening for its result.
        if (listener != null)
            listener.deviceLoaded(error);
    }
}
