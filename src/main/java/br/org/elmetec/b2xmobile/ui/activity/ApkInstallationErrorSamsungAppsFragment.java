/*
 * Lists the apps whose ids arrive under the Samsung apps argument key in one section, with an OK
 * button that leaves the screen. On tablets, OK and back both pop the back stack and tell the
 * categories fragment to show its list and selection again. On phones, OK finishes the activity,
 * while back still goes through the same back-stack path. The instance is kept across
 * configuration changes.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.adapter.SectionListViewAdapter;
import br.org.elmetec.b2xmobile.ui.components.sectionedlistview.SectionListView;
import br.org.elmetec.b2xmobile.ui.components.sectionedlistview.SectionListViewHeader;
import br.org.elmetec.b2xmobile.ui.components.sectionedlistview.SectionListViewItem;
import br.org.elmetec.b2xmobile.ui.fragment.CategoriesListFragment;
import br.org.elmetec.b2xmobile.ui.fragment.OnBackPressedListener;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Repository;

import java.util.ArrayList;
import java.util.List;

public class ApkInstallationErrorSamsungAppsFragment extends Fragment implements OnBackPressedListener {

	/**
	 * Same key string as in ApkInstallationErrorConnection, so both fragments read the same
	 * argument.
	 */
	public static final String EXTRA_APP_SAMSUNG_APPS_PROBLEM_INSTALLATION_LIST = "failed_samsung_apps_installation_apps";
	public static final String INSTALLATION_ERROR_TAG = "installationError";
	private long[] mAppsIds;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Routes the activity's back presses to onBackPressed below.
		if (activity instanceof UserApplicationListActivity) {
			((UserApplicationListActivity) activity).setOnBackPressedListener(this);
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		setRetainInstance(true);

		

		View view = inflater.inflate(R.layout.apk_installation_error_samsung_apps, container, false);
		Bundle bundle = getArguments();
		
		// Not normalised: a missing key leaves null, which is logged and produces an empty list.
		mAppsIds = bundle.getLongArray(EXTRA_APP_SAMSUNG_APPS_PROBLEM_INSTALLATION_LIST);

		if (mAppsIds != null) {
			Logger.log(String.format("ApkInstallationErrorSamsungApps::onCreate-> Galaxy Apps=%s", mAppsIds.length));
		} else {
			Logger.log("ApkInstallationErrorSamsungApps::onCreate => No Galaxy Apps List");
		}

		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getActivity().getActionBar().show();

		List<SectionListView> items = new ArrayList<SectionListView>();

		// Header and rows are added only when at least one id is present; otherwise the adapter
		// gets an empty list.
		if (mAppsIds != null && mAppsIds.length > 0) {

			String samsungAppErrorMessage;

			// 2 or more ids pick the plural header text, exactly 1 the singular.
			if (mAppsIds.length > 1) {
				samsungAppErrorMessage = getResources().getString(R.string.txt_apk_install_error_samsung_apps_plural);
			} else {
				samsungAppErrorMessage = getResources().getString(R.string.txt_apk_install_error_samsung_apps_singular);
			}
			SectionListViewHeader headerSamsungApps = new SectionListViewHeader(samsungAppErrorMessage);
			items.add(headerSamsungApps);

			List<Application> listApps = Repository.getApplicationsByIds(mAppsIds);
			for (Application app : listApps) {
				items.add(createSectionListViewItem(app.getName()));
			}
		}

		ListView lv = (ListView) view.findViewById(R.id.apk_installation_error_samsung_apps_lv);
		lv.setAdapter(new SectionListViewAdapter(items, inflater));

		Button okButton = (Button) view.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The click can arrive after the fragment is detached, so each branch first checks
				// that an activity still exists.
				if (getActivity() != null && UiUtils.isTablet(getActivity())) {
					goBackToApplicationList();
				} else if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});

		return view;
	}

	private SectionListViewItem createSectionListViewItem(String appName) {
		SectionListViewItem item = new SectionListViewItem(appName);
		return item;
	}

	public void onBackPressed() {
		goBackToApplicationList();
	}

	private void goBackToApplicationList() {
		if (getActivity() != null) {

			// The pop runs asynchronously; the categories fragment is then looked up by its
			// container id and refreshed when present.
			getActivity().getSupportFragmentManager().popBackStack();

			CategoriesListFragment fragInfo = (CategoriesListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.categoriesList);
			if (fragInfo != null) {
				fragInfo.showCategories();
				fragInfo.showCurrentSelectedIndex();
			}
		}
	}
}
