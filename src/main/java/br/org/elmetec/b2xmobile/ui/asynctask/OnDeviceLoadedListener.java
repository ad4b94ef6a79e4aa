package br.org.elmetec.b2xmobile.ui.asynctask;

/**
 * Callback for when the device is loaded, reporting whether a PIN is set.
 */
public interface OnDeviceLoadedListener {

    void deviceLoaded(boolean isPinSet);
}
