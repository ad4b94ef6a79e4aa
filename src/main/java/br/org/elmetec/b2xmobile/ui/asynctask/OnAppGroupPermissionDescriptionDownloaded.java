/*
 * Callback handed the list of ApplicationPermissionGroup results through
 * permissionDescriptionsDownloaded.
 */
package br.org.elmetec.b2xmobile.ui.asynctask;

import br.org.elmetec.b2xmobile.model.ApplicationPermissionGroup;

import java.util.List;

public interface OnAppGroupPermissionDescriptionDownloaded {
    public void permissionDescriptionsDownloaded(List<ApplicationPermissionGroup> result);
}
