/*
 * Callback for download progress, as bytes read of max, and for cancellation.
 */
package br.org.elmetec.b2xmobile.ui.asynctask;

public interface OnDownloadListener {

    public void bytesRead(long read, long max);

    public boolean isCancelled();

    public void downloadCancelled();
}
