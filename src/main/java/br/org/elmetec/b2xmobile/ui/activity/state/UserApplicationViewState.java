/*
 * Holds the enum of app list screen states and a helper that stores a given state number in
 * B2XPreferences.
 */
package br.org.elmetec.b2xmobile.ui.activity.state;

import android.content.Context;

import br.org.elmetec.b2xmobile.util.B2XPreferences;

public class UserApplicationViewState {
	public static enum ApplicationViewState {
		APPLICATION_LIST, NOT_IN_APPLICATION_LIST, DOWNLOAD_IN_PROGRESS, DOWNLOAD_FINISHED, APPLICATION_DETAILS;
	}

	public static void updateApplicationState(Context applicationContext, int state) {
		B2XPreferences.setApplicationListState(applicationContext, state);
	}
}
