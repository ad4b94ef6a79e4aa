package br.org.elmetec.b2xmobile.util;

/**
 * Interface to another class.
 * 
 */
public interface OnUpdateListener {
    /**
     * Notify a success.
     * 
     */
    void onHasUpdate(boolean success);

    /**
     * Notify an error.
     * 
     */
    void onHasNotUpdate();
}
