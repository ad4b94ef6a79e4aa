package br.org.elmetec.b2xmobile.ui.asynctask;

/**
 * Callback for when the device is loaded, reporting whether loading failed.
 */
public interface OnDeviceLoadedListener {

    void deviceLoaded(boolean error);
}
