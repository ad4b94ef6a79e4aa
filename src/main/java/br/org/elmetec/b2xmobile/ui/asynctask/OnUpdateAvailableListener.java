/*
 * Receives the result string from DownloadUpdatesAsyncTask, which is null when the download
 * failed.
 */
package br.org.elmetec.b2xmobile.ui.asynctask;

public interface OnUpdateAvailableListener {
    public void downloadCompleted(String result);
}
