/*
 * Downloads and installs a list of applications one after another on a worker thread. The task
 * reports each step through the listener. Byte progress flows from RequestManager into bytesRead,
 * then publishProgress, then onProgressUpdate, which adds the app index and the total count.
 * attach and detach swap the context and listener when the hosting screen is rebuilt. A detached
 * (null) context counts as a failed process at the next continuity check. Cancellation works both
 * ways: onCancelled stops the RequestManager download, and a downloadCancelled callback cancels
 * the task.
 */
package br.org.elmetec.b2xmobile.ui.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.NetworkOnMainThreadException;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.network.RequestManager;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Utils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CancellationException;

public class DownloadAndInstallAsyncTask extends AsyncTask<Void, Long, Void> implements OnDownloadListener {

    private Context context;
    private List<Application> applications;
    private OnDownloadAndInstallationApkListener listener;

    private RequestManager requestManager;

    /**
     * The zero-based index of the app being processed. With three apps, progress for the second
     * one is reported as onBytesRead(1, 3, read, total).
     */
    private int currentDownload;

    /**
     * Starts as true and only ever turns false. Each failed install also sets
     * isInstallationFailed, so the completion check after the loop passes whenever the loop runs
     * to its end.
     */
    boolean isInstalledSuccessfully = true;
    boolean isInstallationFailed = false;

    public DownloadAndInstallAsyncTask(Context context, List<Application> applications,
            OnDownloadAndInstallationApkListener listener) {
        this.context = context;
        this.applications = applications;
        this.listener = listener;

        requestManager = new RequestManager(context);
    }

    /**
     * Only context and listener are replaced. The application list and the RequestManager stay the
     * same, so a running download carries on.
     */
    public void attach(Context context, OnDownloadAndInstallationApkListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void detach() {
        this.context = null;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        Logger.log("DownloadAndInstallAsyncTask::doInBackground->Starting download");

        currentDownload = 0;

        for (Application app : applications) {

            // Checked before and after each app. A cancel, or a lost connection or context, throws
            // CancellationException and ends doInBackground before the completion callback.
            checkContinuityCustomizationProcess(app);
            callUpdateStatus(R.string.txt_download_application, app);

            String apkPath = doDownloadApk(app);
            // A null path means the download failed or was not allowed on the current network, so
            // the install is skipped.
            if (apkPath != null && !isCancelled()) {
                callUpdateStatus(R.string.txt_installing_application, app);

                // Keeps the flag false once any install has failed.
                isInstalledSuccessfully = doInstallApk(app, apkPath) ? isInstalledSuccessfully : false;
            }

            checkContinuityCustomizationProcess(app);

            currentDownload++;
        }

        if (isInstalledSuccessfully || isInstallationFailed) {
            listener.onProcessComplete();
        }

        Logger.log("DownloadAndInstallAsyncTask::doInBackground->Installation process finished!");

        return null;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();

        // onCancelled runs on the UI thread, so if cancelDownload raises
        // NetworkOnMainThreadException it is logged instead of crashing the app.
        try {
            requestManager.cancelDownload();
        } catch (NetworkOnMainThreadException e) {
            Logger.error(e);
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (listener != null) {
            super.onProgressUpdate(values);
            // Progress values arrive as (bytesRead, bytesTotal) from bytesRead below.
            listener.onBytesRead(currentDownload, applications.size(), values[0], values[1]);
        } else {
            Logger.log("DownloadAndInstallAsyncTask::onProgressUpdate listener is null");
        }
    }

    private String doDownloadApk(Application app) {
        try {
            Logger.log("DownloadAndInstallAsyncTask:handleDownloadApk->Downloading "
                    + (app.isSamsungApp() ? "Samsung App: " : ": ") + app.getName() + " (" + app.getUrl() + ")");
            // A download is allowed on Wi-Fi, or on 3G only when the app permits it and a 3G
            // connection exists. Otherwise the listener gets a connection failure and null is
            // returned.
            if (context != null
                    && (Utils.hasInternetConnectionWifi(context) || (app.isDownloadBy3G() && Utils
                            .hasInternetConnection3g(context)))) {
                Logger.log("DownloadAndInstallAsyncTask:handleDownloadApk->Begin download!");
                String apkPath = requestManager.downloadApk(app, this);
                Logger.log("DownloadAndInstallAsyncTask:handleDownloadApk->Download finsished!");

                callOnDownloadComplete(app, OnDownloadAndInstallationApkListener.SUCCESS);
                return apkPath;
            } else {
                Logger.log("DownloadAndInstallAsyncTask:handleDownloadApk->Download unavailable for this network!");
                callOnConnectionFailure();
            }
        } catch (Throwable e) {
            Logger.log("DownloadAndInstallAsyncTask:handleDownloadApk->Fail to download");
            Logger.error(e);
            callOnDownloadFailed(app);

        }

        // Reached only on the failure paths, since a success returns earlier. It clears leftover
        // partial files from the download directory while a context is still attached.
        if (context != null) {
            Utils.deleteDirContents(requestManager.getDownloadDir(), context);
        }

        return null;
    }

    private boolean doInstallApk(Application app, String path) {
        boolean result;
        try {

            File apkFile = new File(path);
            Logger.log("DownloadAndInstallAsyncTask:handleInstallApk->Trying install... " + path);
            Utils.installApp(context, apkFile);
            Logger.log("DownloadAndInstallAsyncTask:handleInstallApk->Install complete!");
            app.setApplicationVersionStatus(Application.ApplicationVersionStatus.INSTALLED);

            callOnInstallComplete(app, OnDownloadAndInstallationApkListener.SUCCESS);

            Logger.log("DownloadAndInstallAsyncTask:handleInstallApk->Removing APK!");

            // The result of deleting the installed APK is only logged. A failed delete does not
            // change the install result.
            boolean success = apkFile.delete();

            Logger.log("DownloadAndInstallAsyncTask:handleInstallApk->Success? " + success);

            result = true;

        } catch (Throwable e) {
            // This also clears the whole download directory, not just this APK.
            isInstallationFailed = true;
            Logger.log("DownloadAndInstallAsyncTask:handleInstallApk->Install error!");

            app.setApplicationVersionStatus(Application.ApplicationVersionStatus.NOT_INSTALLED);
            Logger.error(e);

            Utils.deleteDirContents(requestManager.getDownloadDir(), context);

            callOnInstallationFailed(app, OnDownloadAndInstallationApkListener.INSTALL_ERROR);
            result = false;
        }

        return result;
    }

    @Override
    public void bytesRead(long bytesRead, long bytesTotal) {
        publishProgress(bytesRead, bytesTotal);
    }

    @Override
    public void downloadCancelled() {
        // cancel(true) also interrupts the worker thread, so a blocking download call can be
        // stopped.
        cancel(true);
    }

    public void callOnDownloadFailed(Application app) {
        listener.onDownloadFailed(app, OnDownloadAndInstallationApkListener.DOWNLOAD_ERROR);
    }

    private void callOnDownloadComplete(Application app, int status) {
        if (listener != null) {
            listener.onDownloadComplete(app, status);
        }
    }

    private void callOnDownloadCanceled() {
        if (listener != null) {
            listener.onDownloadCanceled();
        }
    }

    private void callOnConnectionFailure() {
        if (listener != null) {
            listener.onConnectionFaillure(1);
        }
    }

    private void callOnInstallComplete(Application app, int status) {
        if (listener != null) {
            listener.onInstallComplete(app, status);
        }

    }

    private void callOnInstallationFailed(Application app, int status) {
        if (listener != null) {
            listener.onInstallationFailed(app, status);
        }
    }

    private void callUpdateStatus(int id, Application app) {
        if (listener != null) {
            listener.updateStatus(id, app);
        }
    }

    /**
     * The cancel check comes first, so a task that is already cancelled reports a cancel and not a
     * connection failure.
     */
    private void checkContinuityCustomizationProcess(Application app) {

        if (isCancelled()) {
            callOnDownloadCanceled();
            throw new CancellationException();
        }

        if (isProcessFailed()) {
            callOnConnectionFailure();
            cancel(true);
            throw new CancellationException();
        }
    }

    private boolean isProcessFailed() {
        // A null context, as after detach, counts as a failure, as does having no internet
        // connection.
        return (context == null || !Utils.hasInternetConnection(context));
    }

}
