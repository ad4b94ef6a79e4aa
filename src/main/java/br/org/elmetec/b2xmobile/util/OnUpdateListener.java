package br.org.elmetec.b2xmobile.util;

/**
 * Interface to another class.
 * 
 */
public interface OnUpdateListener {
    /**
     * Notify that an update is available.
     * 
     */
    void onHasUpdate(boolean isMandatory);

    /**
     * Notify that no update is available.
     * 
     */
    void onHasNotUpdate();
}
