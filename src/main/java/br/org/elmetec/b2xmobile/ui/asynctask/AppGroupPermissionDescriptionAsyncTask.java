/*
 * Groups the permissions requested by a list of applications under their system permission groups,
 * so a review screen can show which apps need what. The work runs on a worker thread, with a
 * progress dialog shown before it and closed after it. For each permission of each app, the code
 * resolves a PermissionInfo and then a PermissionGroupInfo through the PackageManager. It builds a
 * tree of group label to permission label to applications. Apps with any permission that cannot be
 * resolved are gathered into one trailing "other" group. The result reaches the listener on the UI
 * thread, and the dialog is closed after the listener returns.
 */
package br.org.elmetec.b2xmobile.ui.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.AsyncTask;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.model.ApplicationPermission;
import br.org.elmetec.b2xmobile.model.ApplicationPermissionGroup;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppGroupPermissionDescriptionAsyncTask extends AsyncTask<Void, Void, List<ApplicationPermissionGroup>> {

    private Context context;
    private List<Application> applications;
    private OnAppGroupPermissionDescriptionDownloaded listener;

    private ProgressDialog loadingDialog;

    public AppGroupPermissionDescriptionAsyncTask(Context context, List<Application> applications,
            OnAppGroupPermissionDescriptionDownloaded listener) {
        this.context = context;
        this.applications = applications;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Built on the UI thread before doInBackground starts, so the context must be able to host
        // a dialog.
        loadingDialog = ProgressDialog.show(context, context.getString(R.string.txt_title_wait),
                context.getString(R.string.txt_please_wait));

        loadingDialog.setOnKeyListener(UiUtils.avoidMenuKey());

    }

    @Override
    protected List<ApplicationPermissionGroup> doInBackground(Void... params) {

        // Keyed by the group's display label, so two system groups with the same label merge into
        // one entry.
        Map<String, ApplicationPermissionGroup> groupMap = new HashMap<String, ApplicationPermissionGroup>();

        PackageManager packageManager = context.getPackageManager();

        List<Application> applicationsWithoutPermissionDescription = new ArrayList<Application>();

        // Built up front but only added to the result when some permission failed to resolve.
        String otherGroupName = context.getString(R.string.txt_app_review_other_permission_group);
        ApplicationPermissionGroup otherGroup = new ApplicationPermissionGroup(otherGroupName);

        ApplicationPermission applicationPermission;

        for (Application application : applications) {
            List<String> permissions = application.getPermissions();

            for (String permission : permissions) {

                PermissionInfo permissionInfo = getPermissionInfo(permission, packageManager);

                // A permission unknown to this device marks the whole app as lacking a
                // description, but the loop goes on with its other permissions.
                if (permissionInfo == null) {
                    // The contains check keeps each application in the list only once, even when
                    // several of its permissions fail.
                    if (!applicationsWithoutPermissionDescription.contains(application))
                        applicationsWithoutPermissionDescription.add(application);
                    continue;
                }

                String permissionDescription = permissionInfo.loadLabel(packageManager).toString();

                PermissionGroupInfo groupInfo = getPermissionGroupInfo(permissionInfo, packageManager);
                if (groupInfo == null) {
                    if (!applicationsWithoutPermissionDescription.contains(application))
                        applicationsWithoutPermissionDescription.add(application);
                    continue;
                }

                String groupName = groupInfo.loadLabel(packageManager).toString();

                ApplicationPermissionGroup group = groupMap.get(groupName);
                if (group == null) {
                    group = createApplicationPermissionGroup(groupName);
                    groupMap.put(groupName, group);
                }

                // Permissions are matched within a group by their label, so the same permission
                // asked by two apps collects both apps under one entry.
                applicationPermission = group.getPermission(permissionDescription);
                if (applicationPermission == null) {
                    applicationPermission = createPermission(permissionDescription);
                    group.addPermission(applicationPermission);
                }

                applicationPermission.addApplication(application);
            }
        }

        List<ApplicationPermissionGroup> groups = new ArrayList<ApplicationPermissionGroup>(groupMap.values());
        // Sorting uses the natural ordering of ApplicationPermissionGroup and happens before the
        // "other" group is appended, so that group always comes last.
        Collections.sort(groups);

        if (!applicationsWithoutPermissionDescription.isEmpty()) {
            // The single permission in the "other" group has an empty name and holds every
            // application that had an unresolved permission.
            applicationPermission = new ApplicationPermission("");
            for (Application application : applicationsWithoutPermissionDescription) {
                applicationPermission.addApplication(application);
            }

            otherGroup.addPermission(applicationPermission);
            groups.add(otherGroup);

            return groups;
        }
        return groups;
    }

    private ApplicationPermissionGroup createApplicationPermissionGroup(String name) {
        return new ApplicationPermissionGroup(name);
    }

    private ApplicationPermission createPermission(String name) {
        return new ApplicationPermission(name);
    }

    /**
     * Returns null rather than throwing when the permission is not known, and logs the failure.
     */
    private PermissionInfo getPermissionInfo(String permission, PackageManager packageManager) {

        PermissionInfo pInfo = null;
        try {

            // Bare names get the platform prefix, so "CAMERA" is looked up as
            // "android.permission.CAMERA", while a dotted name such as "com.example.FOO" is used
            // as is.
            if (permission.indexOf('.') == -1) {
                permission = "android.permission." + permission;
            }

            pInfo = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Could not get PermissionInfo for: " + permission, e);
        }

        return pInfo;
    }

    /**
     * Returns null when pInfo is null or the group lookup throws NameNotFoundException.
     */
    private PermissionGroupInfo getPermissionGroupInfo(PermissionInfo pInfo, PackageManager packageManager) {
        PermissionGroupInfo pGroupInfo = null;
        try {
            if (pInfo != null)
                pGroupInfo = packageManager.getPermissionGroupInfo(pInfo.group, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Could not get PermissionGroupInfo for: " + pInfo, e);
        }

        return pGroupInfo;
    }

    @Override
    protected void onPostExecute(List<ApplicationPermissionGroup> groups) {
        super.onPostExecute(groups);

        // The listener gets the groups before the dialog is closed.
        listener.permissionDescriptionsDownloaded(groups);

        UiUtils.closeDialog(loadingDialog);

    }

}
