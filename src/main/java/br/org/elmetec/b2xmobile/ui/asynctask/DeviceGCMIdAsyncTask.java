/*
 * Sends the device's GCM registration data to the server on a worker thread. There is no result
 * and no UI. Any of the listed exceptions is passed to GCMUtilities.error and not rethrown.
 */
package br.org.elmetec.b2xmobile.ui.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import br.org.elmetec.b2xmobile.gcm.GCMUtilities;
import br.org.elmetec.b2xmobile.model.DeviceInfo;
import br.org.elmetec.b2xmobile.network.RequestManager;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class DeviceGCMIdAsyncTask extends AsyncTask<DeviceInfo, Void, Void> {

    private Context context;

    public DeviceGCMIdAsyncTask(Context ctx) {
        this.context = ctx;
    }

    @Override
    protected Void doInBackground(DeviceInfo... params) {
        RequestManager request = new RequestManager(context);
        try {
            // Only the first DeviceInfo argument is sent, and at least one must be passed to
            // execute.
            request.sendDeviceGCMId(params[0]);
        } catch (JsonSyntaxException e) {
            GCMUtilities.error(e);
        } catch (ClientProtocolException e) {
            GCMUtilities.error(e);
        } catch (IllegalStateException e) {
            GCMUtilities.error(e);
        } catch (JSONException e) {
            GCMUtilities.error(e);
        } catch (IOException e) {
            GCMUtilities.error(e);
        }

        // Failures have already been handed to GCMUtilities.error, so the caller never learns
        // whether the send succeeded.
        return null;
    }

}
