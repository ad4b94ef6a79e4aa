/*
 * Shows, after an install run, one sectioned list of the apps that failed to install, were
 * cancelled or failed while downloading, failed to update, or came in the Samsung apps list, with
 * one header per non-empty category. Each category's rows go into the shared items list and its
 * app ids into problematicApps, which later become mAppsIds and listAppsSelecteds for retry,
 * permission review and the onStop timer check. Retry returns straight to the install fragment,
 * or, when Samsung apps are listed, first downloads permissions asynchronously and continues in
 * permissionsDownloaded. The host activity, when it implements ApkInstallationListener, receives
 * every navigation call and owns the timer/notification flag.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.service.SendStatusService;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.adapter.SectionListViewAdapter;
import br.org.elmetec.b2xmobile.ui.asynctask.DownloadAppPermissionAsyncTask;
import br.org.elmetec.b2xmobile.ui.asynctask.OnAppPermissionsDownloaded;
import br.org.elmetec.b2xmobile.ui.components.sectionedlistview.SectionListView;
import br.org.elmetec.b2xmobile.ui.components.sectionedlistview.SectionListViewHeader;
import br.org.elmetec.b2xmobile.ui.components.sectionedlistview.SectionListViewItem;
import br.org.elmetec.b2xmobile.ui.fragment.ApkInstallationFragment;
import br.org.elmetec.b2xmobile.ui.fragment.ApkInstallationListener;
import br.org.elmetec.b2xmobile.ui.fragment.OnBackPressedListener;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Repository;
import br.org.elmetec.b2xmobile.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ApkInstallationErrorConnection extends Fragment implements OnAppPermissionsDownloaded, OnClickListener, OnBackPressedListener {

	/**
	 * Argument keys for the long[] id arrays; initializeIdsArrays turns a missing key into an
	 * empty array.
	 */
	public static final String EXTRA_APP_DOWNLOAD_CANCELED_LIST = "download_canceled_apps";
	public static final String EXTRA_APP_INSTALLATION_FAILED_LIST = "installation_failed_apps";
	public static final String EXTRA_APP_DOWNLOAD_FAILED_LIST = "download_failed_installation_apps";
	public static final String EXTRA_APP_UPDATE_FAILED_LIST = "update_failed_apps";

	/**
	 * Same string as the constant in ApkInstallationErrorSamsungAppsFragment, so both fragments
	 * read one argument key.
	 */
	public static final String EXTRA_APP_SAMSUNG_APPS_PROBLEM_INSTALLATION_LIST = "failed_samsung_apps_installation_apps";

	/**
	 * Rows in display order: each category adds its header, then one item per app; the adapter is
	 * built from this list.
	 */
	final List<SectionListView> items = new ArrayList<SectionListView>();
	/**
	 * Ids of every app placed in any section, in insertion order; copied into mAppsIds once all
	 * sections are built.
	 */
	final List<Long> problematicApps = new ArrayList<Long>();
	/**
	 * Footer button built in code and used only on phones; tablets use btnOpenConection from the
	 * layout instead.
	 */
	private Button mbtnOpenConection;
	/**
	 * Reused for each section header; it holds the last category's text once onCreateView ends.
	 */
	private String errorMessage;
	private long[] mAppInstallationProblemIds;
	private long[] mAppDownloadCanceledIds;
	private long[] mAppDownloadFailedIds;
	private long[] mAppUpdateFailedIds;
	private long[] mAppSamsungAppsIds;
	private long[] mAppsIds;
	private List<Application> listAppsSelecteds;
	private Button btnOpenConection;
	private Button mBtnRetry;
	private ListView applicationErrorList;
	/**
	 * Null when the activity does not implement ApkInstallationListener.
	 */
	private ApkInstallationListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ApkInstallationListener) {
			listener = (ApkInstallationListener) activity;
		}
		// Registering here routes the activity's back presses to onBackPressed below.
		if (activity instanceof UserApplicationListActivity) {
			((UserApplicationListActivity) activity).setOnBackPressedListener(this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so getView already returns the inflated layout; the partner
		// icon is set on phones only.
		if (!UiUtils.isTablet(getActivity()))
			UiUtils.setImageIconPartner(getActivity(), getView());
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		View view = inflater.inflate(R.layout.apk_installation_error_connection, container, false);
		Bundle bundle = getArguments();

		mbtnOpenConection = new Button(getActivity());
		mbtnOpenConection.setBackgroundResource(R.drawable.selector_gray_button);
		mbtnOpenConection.setTextColor(Color.parseColor("#FFFFFF"));
		mbtnOpenConection.setText(R.string.btn_open_connection_setup);
		mbtnOpenConection.setTypeface(UiUtils.getAvailableTypefaces(getActivity()).get("Roboto-Regular.ttf"));

		// From here on every id array is non-null, so the later null checks always pass and only
		// the length decides.
		initializeIdsArrays(bundle);

		// make sections for problematics apps
		if (mAppInstallationProblemIds != null && mAppInstallationProblemIds.length > 0) {

			// Count picks the wording: 2 or more ids give the plural string, exactly 1 gives the
			// singular.
			if (mAppInstallationProblemIds.length > 1) {
				errorMessage = getResources().getString(R.string.txt_apk_install_error_plural);
			} else {
				errorMessage = getResources().getString(R.string.txt_apk_install_error_singular);
			}

			// The order of these blocks fixes the section order: install failures, cancelled
			// downloads, failed downloads, failed updates, Samsung apps.
			this.createProblematicAppsList(mAppInstallationProblemIds, errorMessage);
		}

		if (mAppDownloadCanceledIds != null && mAppDownloadCanceledIds.length > 0) {

			if (mAppDownloadCanceledIds.length > 1) {
				errorMessage = getResources().getString(R.string.txt_apk_download_error_canceled_plural);
			} else {
				errorMessage = getResources().getString(R.string.txt_apk_download_error_canceled_singular);
			}

			this.createProblematicAppsList(mAppDownloadCanceledIds, errorMessage);
		}

		if (mAppDownloadFailedIds != null && mAppDownloadFailedIds.length > 0) {

			if (mAppDownloadFailedIds.length > 1) {
				errorMessage = getResources().getString(R.string.txt_apk_download_error_plural);
			} else {
				errorMessage = getResources().getString(R.string.txt_apk_download_error_singular);
			}

			this.createProblematicAppsList(mAppDownloadFailedIds, errorMessage);
		}

		if (mAppUpdateFailedIds != null && mAppUpdateFailedIds.length > 0) {

			if (mAppUpdateFailedIds.length > 1) {
				errorMessage = getResources().getString(R.string.txt_apk_update_error_plural);
			} else {
				errorMessage = getResources().getString(R.string.txt_apk_update_error_singular);
			}

			this.createProblematicAppsList(mAppUpdateFailedIds, errorMessage);
		}

		if (mAppSamsungAppsIds != null && mAppSamsungAppsIds.length > 0) {

			if (mAppSamsungAppsIds.length > 1) {
				errorMessage = getResources().getString(R.string.txt_apk_install_error_samsung_apps_plural);
			} else {
				errorMessage = getResources().getString(R.string.txt_apk_install_error_samsung_apps_singular);
			}

			this.createProblematicAppsList(mAppSamsungAppsIds, errorMessage);
		}

		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getActivity().getActionBar().show();

		// Getting the applications IDs and applications
		mAppsIds = new long[problematicApps.size()];
		// Unboxes the collected ids into a primitive array for the repository and for the
		// listener's install call.
		for (int i = 0; i < mAppsIds.length; i++) {
			long id = problematicApps.get(i);
			mAppsIds[i] = id;
		}
		// Second lookup across all categories; getSelectedApps, the Samsung filter, permission
		// review and the mandatory check all read this list.
		listAppsSelecteds = Repository.getApplicationsByIds(mAppsIds);

		// find all resources used
		applicationErrorList = (ListView) view.findViewById(R.id.apk_installation_error_lv);
		applicationErrorList.setFooterDividersEnabled(false);
		btnOpenConection = (Button) view.findViewById(R.id.btnOpenConection);
		mBtnRetry = (Button) view.findViewById(R.id.btnRetry);
		mBtnRetry.setOnClickListener(this);
		Button btnFinish = (Button) view.findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(this);

		// Tablet: hide the logo and the coded button and wire the layout's button; phone: the
		// reverse, with the coded button as a list footer.
		if (UiUtils.isTablet(getActivity())) {

			RelativeLayout imgLogo = (RelativeLayout) view.findViewById(R.id.layout_image_logo);
			imgLogo.setVisibility(View.GONE);

			mbtnOpenConection.setVisibility(View.GONE);
			btnOpenConection.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					onClickOpenConection();
				}
			});

		} else {

			view.findViewById(R.id.view_separator).setVisibility(View.GONE);
			btnOpenConection.setVisibility(View.GONE);
			mbtnOpenConection.setPadding(0, 0, 0, 0);
			// Added before the adapter is set below; older ListView versions reject footers added
			// after setAdapter.
			applicationErrorList.addFooterView(mbtnOpenConection);
			mbtnOpenConection.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					onClickOpenConection();
				}
			});
		}

		applicationErrorList.setAdapter(new SectionListViewAdapter(items, getActivity().getLayoutInflater()));

		return view;
	}

	/**
	 * Appends a header and one row per app the repository returns, and records each app's id; the
	 * first mandatory app found while the listener's flag is false sets that flag to true.
	 */
	private void createProblematicAppsList(long[] errorApps, String errorMessage) {

		SectionListViewHeader header = new SectionListViewHeader(errorMessage);
		items.add(header);

		List<Application> listApp = Repository.getApplicationsByIds(errorApps);
		for (Application app : listApp) {
			items.add(createSectionListViewItem(app.getName()));
			problematicApps.add(app.getId());
			// If first mandatory app
			// show notification and set auto start timer
			if (listener != null && !listener.getStartTimerOrShowNotification() && app.isMandatory()) {
				listener.setStartTimerOrShowNotification(true);
			}
		}

	}

	private SectionListViewItem createSectionListViewItem(String appName) {
		SectionListViewItem item = new SectionListViewItem(appName);
		return item;
	}

	@SuppressLint("DefaultLocale")
	public void onStop() {
		// If must start timer and a mandatory app was not installed
		if (listener != null && listener.getStartTimerOrShowNotification() && this.aMandatoryAppWasNotInstalled()) {
			// Runs only when the flag is still true and a mandatory app is still missing, so
			// leaving through the connection button or retry, which clear the flag, starts no
			// timer.
			Utils.setAutoStartTimer(getActivity());
		}
		super.onStop();
	}

	/**
	 * Needs fragment arguments; a null bundle throws NullPointerException on the first read.
	 */
	private void initializeIdsArrays(Bundle bundle) {

		mAppInstallationProblemIds = bundle.getLongArray(EXTRA_APP_INSTALLATION_FAILED_LIST);
		if (mAppInstallationProblemIds == null) {
			mAppInstallationProblemIds = new long[0];
		}

		mAppDownloadCanceledIds = bundle.getLongArray(EXTRA_APP_DOWNLOAD_CANCELED_LIST);
		if (mAppDownloadCanceledIds == null) {
			mAppDownloadCanceledIds = new long[0];
		}

		mAppDownloadFailedIds = bundle.getLongArray(EXTRA_APP_DOWNLOAD_FAILED_LIST);
		if (mAppDownloadFailedIds == null) {
			mAppDownloadFailedIds = new long[0];
		}

		mAppSamsungAppsIds = bundle.getLongArray(EXTRA_APP_SAMSUNG_APPS_PROBLEM_INSTALLATION_LIST);
		if (mAppSamsungAppsIds == null) {
			mAppSamsungAppsIds = new long[0];
		}

		mAppUpdateFailedIds = bundle.getLongArray(EXTRA_APP_UPDATE_FAILED_LIST);
		if (mAppUpdateFailedIds == null) {
			mAppUpdateFailedIds = new long[0];
		}
	}

	/**
	 * Clears the flag before leaving so onStop does not start the auto-start timer, then opens the
	 * system Wi-Fi picker.
	 */
	private void onClickOpenConection() {
		// Avoid timer start while in another activity
		listener.setStartTimerOrShowNotification(false);
		startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
	}

	private void callInstallActivityAndFinish() {

		if (listener != null) {
			// Passes every listed app id, not just one category, with PARENT_INSTALL_ERROR as the
			// caller.
			listener.callApkFragmentAndFinish(mAppsIds, ApkInstallationFragment.PARENT_INSTALL_ERROR);
		}
	}

	protected void showNextFragment() {

		// Clears the directory contents before any check, so it happens even when the checks below
		// stop the flow.
		Utils.deleteDirContents(null, getActivity());

		if (listener != null && listener.hasInternetConnection() && listener.hasRequiredAdminPrivileges()) {

			long[] selectedAppsIds = mAppsIds;

			// With Samsung apps, the permission download starts only if Samsung authentication is
			// present; without it nothing further happens here.
			if (mAppSamsungAppsIds != null && mAppSamsungAppsIds.length > 0) {

				if (listener.hasSamsungAppsAuthentication()) {
					// Async; the result comes back through permissionsDownloaded because this
					// fragment is passed as the callback.
					new DownloadAppPermissionAsyncTask(getActivity(), selectedAppsIds, this).execute();
				}

			} else {

				callInstallActivityAndFinish();
			}
		}
	}

	/**
	 * Filters listAppsSelecteds, so it requires onCreateView to have run first.
	 */
	protected List<Application> getSelectedSamsungApps() {
		List<Application> result = new ArrayList<Application>();
		for (Application app : listAppsSelecteds) {
			if (app.isSamsungApp()) {
				result.add(app);
			}
		}
		return result;
	}

	protected List<Application> getSelectedApps() {
		return listAppsSelecteds;
	}

	/**
	 * Callback from DownloadAppPermissionAsyncTask: success goes to permission review with the
	 * downloaded results, failure goes back to the install fragment.
	 */
	public void permissionsDownloaded(List<Application> listAppresult, boolean success) {
		if (success) {
			callPermissionReviewActivity(listAppresult);
		} else {
			listener.callInstallApkFragment();
		}
	}

	private void callPermissionReviewActivity(List<Application> listAppresult) {
		// Categories are hidden before review receives both the selected apps and the permission
		// results.
		listener.hideCategories();
		listener.callPermissionReview(listAppsSelecteds, listAppresult);
	}

	private boolean aMandatoryAppWasNotInstalled() {

		// True only on a B2B device whose customization status is CONFIG_INCOMPLETE and that has a
		// listed mandatory app in NOT_INSTALLED status.
		if (listener != null && Repository.getDeviceType() != null && Repository.getDeviceType().isB2B()) {

			if (Repository.getDeviceType().getCustomizationStatus() == SendStatusService.CONFIG_INCOMPLETE) {

				for (Application app : listAppsSelecteds) {
					if (app.isMandatory() && app.getApplicationVersionStatus() == Application.ApplicationVersionStatus.NOT_INSTALLED) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public void onClick(View v) {

		switch (v.getId()) {
		// Finish disables retry, marks customization as finalized in preferences, then shows the
		// quit dialog.
		case R.id.btnFinish:

			// Disable retry after click on finish button
			mBtnRetry.setEnabled(false);

			Logger.log("ApkInstallationErrorConnection::onClickFinish");
			B2XPreferences b2xPreferences = new B2XPreferences(getActivity());
			b2xPreferences.setCustomizationProcessFinalized(true);
			UiUtils.dialogQuitMyAppsWizard(getActivity());
			break;

		// Retry clears the flag and disables the button; with a connection and Samsung apps
		// present it goes through showNextFragment, which also checks admin privileges and Samsung
		// authentication.
		case R.id.btnRetry:

			// Avoid timer start while in another activity
			listener.setStartTimerOrShowNotification(false);

			// Disable button while retrying
			mBtnRetry.setEnabled(false);

			if (Utils.hasInternetConnection(getActivity())) {

				// If there are samsung apps, check authentication and
				// permissions first
				if (mAppSamsungAppsIds != null && mAppSamsungAppsIds.length > 0) {

					showNextFragment();

				} else {

					callInstallActivityAndFinish();
				}

			} else {

				UiUtils.showToast(getActivity(), R.string.txt_no_internet_connection);
				// Only this no-connection path enables the button again; the other paths leave the
				// screen.
				mBtnRetry.setEnabled(true);
			}

			break;

		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.org.elmetec.b2xmobile.ui.fragment.OnBackPressedListener#onBackPressed()
	 */
	public void onBackPressed() {
		// Back asks whether to quit the wizard instead of popping the fragment.
		UiUtils.dialogQuitMyAppsWizard(getActivity());
	}

	@Override
	public void onDestroy() {

		// If has a pending update
		// starts the application service
		if (B2XPreferences.hasPenddingUpdate(getActivity())) {
			// A pending update starts the application service when this fragment is destroyed.
			Utils.startApplicationService(getActivity());
		}

		super.onDestroy();
	}

}
