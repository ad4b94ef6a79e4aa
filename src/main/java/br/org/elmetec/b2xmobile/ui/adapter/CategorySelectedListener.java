/*
 * Declares no methods, so implementing it requires nothing.
 */
package br.org.elmetec.b2xmobile.ui.adapter;

public interface CategorySelectedListener {

}
