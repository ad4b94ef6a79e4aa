/*
 * Single-method callback through which fragments take over handling of the Back key.
 */
package br.org.elmetec.b2xmobile.ui.fragment;

public interface OnBackPressedListener {
    public void onBackPressed();
}
