package br.org.elmetec.b2xmobile.ui.asynctask;

import br.org.elmetec.b2xmobile.model.Application;

import java.util.List;

/**
 * Callback that receives the applications with their permissions, plus whether any permission
 * was read.
 */
public interface OnAppPermissionsDownloaded {
    public void permissionsDownloaded(List<Application> apps, boolean hasPermissions);
}
