/*
 * Callback set for a download-and-install process over Application objects, covering per-app
 * download and install results, status updates, byte progress, cancellation, connection failure
 * and overall completion. The int constants are the codes meant for the errorCode parameters.
 */
package br.org.elmetec.b2xmobile.ui.asynctask;

import br.org.elmetec.b2xmobile.model.Application;

public interface OnDownloadAndInstallationApkListener {

    int SUCCESS = 0;
    int DOWNLOAD_ERROR = 1;
    int INSTALL_ERROR = 2;
    int GENERIC_ERROR = 4;

    void onDownloadComplete(Application app, int errorCode);

    void onInstallComplete(Application app, int errorCode);

    void updateStatus(int id, Application app);

    void onProcessComplete();

    void onInstallationFailed(Application app, int errorCode);

    void onDownloadFailed(Application app, int errorCode);

    void onConnectionFaillure(int error);

    void onDownloadCanceled();

    void onBytesRead(int currentDownload, int totalDownloads, long bytesRead, long totalSize);
}
