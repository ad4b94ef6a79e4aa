/*
 * Downloads an update APK on a background thread while a progress dialog is shown, then hands the
 * outcome to an OnUpdateAvailableListener. onPreExecute opens the dialog, doInBackground fetches
 * the file through RequestManager, and onPostExecute closes the dialog before calling the
 * listener, so the listener always runs with the dialog already dismissed.
 */
package br.org.elmetec.b2xmobile.ui.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.network.RequestManager;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Utils;

public class DownloadUpdatesAsyncTask extends AsyncTask<String, Void, String> {

    private OnUpdateAvailableListener listener;
    private Context ctx;

    private ProgressDialog dialog;

    public DownloadUpdatesAsyncTask(Context ctx, OnUpdateAvailableListener listener) {
        this.ctx = ctx;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(ctx, ctx.getString(R.string.txt_title_wait),
                                     ctx.getString(R.string.txt_downloading_update));
        dialog.setOnKeyListener(UiUtils.avoidMenuKey());
    }

    @Override
    protected String doInBackground(String... params) {
        RequestManager requestManager = new RequestManager(ctx);
        Logger.log("DownloadUpdatesAsyncTask::doInBackground");
        String result = null;
        try {
            // params[0] must be present; a missing argument throws inside the try, is caught like
            // any other download failure, and yields null.
            result = requestManager.downloadApk(params[0], "B2XApp.apk");
        }
        catch (Throwable t) {
            // If an exception/error has been thrown, delete temp files.
            Utils.deleteDirContents(requestManager.getDownloadDir(), ctx);

            Logger.error(t);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Logger.log("DownloadUpdatesAsyncTask::onPostExecute->Result: " + result);
        UiUtils.closeDialog(dialog);
        if (listener != null) {
            // result is whatever downloadApk returned, or null when anything was thrown.
            listener.downloadCompleted(result);
        }
    }
}
