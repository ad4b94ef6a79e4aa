package br.org.elmetec.b2xmobile.ui.activity;

import android.os.Bundle;

/**
 * Phone host of ApkInstallationErrorSamsungAppsFragment. The intent's extras (the
 * "failed_samsung_apps_installation_apps" id array) become the fragment's arguments. Tablets show
 * the fragment inside the application list instead.
 */
public class ApkInstallationErrorSamsungAppsActivity extends BasicActvity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores the (retained) fragment itself.
		if (savedInstanceState == null) {
			Bundle arguments = getIntent().getExtras();
			ApkInstallationErrorSamsungAppsFragment fragment = new ApkInstallationErrorSamsungAppsFragment();
			// The fragment reads its arguments unchecked, so it always gets a bundle.
			fragment.setArguments(arguments != null ? arguments : new Bundle());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment, ApkInstallationErrorSamsungAppsFragment.INSTALLATION_ERROR_TAG)
					.commit();
		}
	}
}
