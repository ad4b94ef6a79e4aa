/*
 * Callbacks the host activity provides to the installation screens: starting and quitting
 * installation, privilege and connection checks, permission review, category visibility, fragment
 * switching, a timer-or-notification flag, and dialogs. ApkInstallationFragment calls only
 * hideCategories and showFragment.
 */
package br.org.elmetec.b2xmobile.ui.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import br.org.elmetec.b2xmobile.model.Application;

import java.util.List;

public interface ApkInstallationListener {
	public void onClickInstall();
	public void onClickQuit();
	public void callInstallApkFragment();
	public boolean hasRequiredAdminPrivileges();
	public boolean hasSamsungAppsAuthentication();
	public boolean hasInternetConnection();
	public void callPermissionReview(List<Application> appsB2B, List<Application> appsB2C);
	public void showCategories();
	public void hideCategories();
    public void updateCategories();
	public void callApkFragmentAndFinish(long[] selectedApplications, int parent);
	/**
	 * ApkInstallationFragment passes TAG_ERROR or TAG_SUCCESS as the tag.
	 */
	public void showFragment(Fragment fragment, String tag);
	public boolean getStartTimerOrShowNotification();
	public void setStartTimerOrShowNotification(boolean startTimerOrShowNotification);
	public void displayDialog(int dialogId);
	public Dialog getDialogInstructions();

}
