/*
 * Callback that receives a list of ApplicationList objects through onApplicationLoad.
 */
package br.org.elmetec.b2xmobile.ui.asynctask;

import br.org.elmetec.b2xmobile.model.ApplicationList;

import java.util.List;

public interface OnApplicationLoadListener {

    void onApplicationLoad(List<ApplicationList> appList);
}
