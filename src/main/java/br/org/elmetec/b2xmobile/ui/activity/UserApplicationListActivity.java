package br.org.elmetec.b2xmobile.ui.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.model.DeviceInfo;
import br.org.elmetec.b2xmobile.service.SoftwareUpdateService;
import br.org.elmetec.b2xmobile.ui.InstructionsDialog;
import br.org.elmetec.b2xmobile.ui.TabListener;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.state.UserApplicationViewState;
import br.org.elmetec.b2xmobile.ui.adapter.UserApplicationAdapter;
import br.org.elmetec.b2xmobile.ui.adapter.UserApplicationPageAdapter;
import br.org.elmetec.b2xmobile.ui.asynctask.DeviceDataAsyncTask;
import br.org.elmetec.b2xmobile.ui.asynctask.DownloadAppPermissionAsyncTask;
import br.org.elmetec.b2xmobile.ui.asynctask.OnAppPermissionsDownloaded;
import br.org.elmetec.b2xmobile.ui.asynctask.OnDeviceLoadedListener;
import br.org.elmetec.b2xmobile.ui.fragment.ApkInstallationCompleteFragment;
import br.org.elmetec.b2xmobile.ui.fragment.ApkInstallationFragment;
import br.org.elmetec.b2xmobile.ui.fragment.ApkInstallationListener;
import br.org.elmetec.b2xmobile.ui.fragment.AppPermissionReviewFragment;
import br.org.elmetec.b2xmobile.ui.fragment.CategoriesListFragment;
import br.org.elmetec.b2xmobile.ui.fragment.OnBackPressedListener;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Constant;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * Application list screen. Phones show one action bar tab per category over a ViewPager, tablets
 * show the categories list beside the application list. The selection kept here goes through the
 * checks of AbstractSettingsActivity to the installation fragments, which replace mainContainer.
 */
public class UserApplicationListActivity extends AbstractSettingsActivity implements
		UserApplicationAdapter.ApplicationSelectedListener, ApkInstallationListener, OnDeviceLoadedListener {

	/**
	 * The selection. AbstractSettingsActivity removes apps from this very list, so it is only ever
	 * cleared and refilled, never replaced.
	 */
	private final List<Application> selectedApps = new ArrayList<Application>();

	private boolean isTablet;
	private OnBackPressedListener onBackPressedListener;
	private InstructionsDialog dialogInstructions;
	private boolean showAboutIcon = true;

	// Phone only
	private ViewPager viewPager;
	private UserApplicationPageAdapter pageAdapter;
	private Button btnInstallSelected;
	private Button btnQuitInstall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTablet = UiUtils.isTablet(this);

		if (isTablet) {
			setContentView(R.layout.main_fragment);
			// The layout may declare the categories fragment itself or only its container.
			if (getSupportFragmentManager().findFragmentById(R.id.categoriesList) == null) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.categoriesList, new CategoriesListFragment(), CategoriesListFragment.CATEGORIES_FRAGMENT_TAG)
						.commit();
			}
		} else {
			setContentView(R.layout.main);
			// Looked up before the pager holds any page, whose own bottom bar has the same ids.
			btnInstallSelected = (Button) findViewById(R.id.btnInstallSelected);
			btnQuitInstall = (Button) findViewById(R.id.btnQuitInstall);
			if (btnInstallSelected != null) {
				btnInstallSelected.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickInstall();
					}
				});
			}
			if (btnQuitInstall != null) {
				btnQuitInstall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickQuit();
					}
				});
			}

			viewPager = (ViewPager) findViewById(R.id.viewPager);
			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					ActionBar actionBar = getActionBar();
					// Swiping selects the matching tab, whose listener calls onCategorySelected.
					if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS
							&& position < actionBar.getTabCount()) {
						actionBar.setSelectedNavigationItem(position);
					}
				}
			});
			loadUI();
			viewPager.post(new Runnable() {
				@Override
				public void run() {
					showInstructionsDialog(viewPager.getCurrentItem());
				}
			});
		}

		refreshSelection();

		if (!getIntent().getBooleanExtra(UiUtils.EXTRA_IGNORE_UPDATES, false)) {
			// Check updates.
			startService(new Intent(this, SoftwareUpdateService.class));
		}

		if (savedInstanceState == null) {
			handleGcmIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleGcmIntent(intent);
	}

	/**
	 * A push sent by samsungapps.util.Util.showApplicationListActivity means the server has a newer
	 * application list, so the device data is loaded again. The extra is removed once handled.
	 */
	private void handleGcmIntent(Intent intent) {
		if (intent.getBooleanExtra(Constant.RECIEVED_GCM_MESSAGE, false) && Constant.GCM_INTENT.equals(intent.getStringExtra(Constant.PENDING_INTENT_CODE))) {
			Logger.log("UserApplicationListActivity::handleGcmIntent->Reloading the application list");
			intent.removeExtra(Constant.PENDING_INTENT_CODE);
			new DeviceDataAsyncTask(this, this).execute(DeviceInfo.getInstance(this));
		}
	}

	@Override
	protected void onDestroy() {
		if (dialogInstructions != null) {
			UiUtils.closeDialog(dialogInstructions);
		}
		super.onDestroy();
	}

	/**
	 * The registered fragment gets the Back key. Without one, or once it has left the activity, Back
	 * closes the instructions and asks whether to quit the wizard.
	 */
	@Override
	public void onBackPressed() {
		if (onBackPressedListener instanceof Fragment && !((Fragment) onBackPressedListener).isAdded()) {
			onBackPressedListener = null;
		}

		if (onBackPressedListener != null) {
			onBackPressedListener.onBackPressed();
		} else {
			if (dialogInstructions != null && dialogInstructions.isShowing()) {
				dialogInstructions.dismiss();
			}
			UiUtils.dialogQuitMyAppsWizard(this);
		}
	}

	public void setOnBackPressedListener(OnBackPressedListener listener) {
		this.onBackPressedListener = listener;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		MenuItem help = menu.findItem(R.id.actionbar_help);
		if (help != null) {
			help.setVisible(showAboutIcon);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean val = true;
		switch (item.getItemId()) {
		case R.id.actionbar_help:
			UiUtils.createInfoDialog(this);
			break;
		default:
			val = super.onOptionsItemSelected(item);
			break;
		}
		return val;
	}

	/**
	 * Hides the about (help) icon of the action bar, for the installation screens.
	 */
	public void hideAboutIcon() {
		showAboutIcon = false;
		invalidateOptionsMenu();
	}

	/**
	 * True for the fragments of the installation flow, which take mainContainer over from the list.
	 */
	public static boolean isInstalationFragment(Fragment fragment) {
		return fragment instanceof ApkInstallationFragment
				|| fragment instanceof ApkInstallationCompleteFragment
				|| fragment instanceof ApkInstallationErrorConnection
				|| fragment instanceof AppPermissionReviewFragment
				|| fragment instanceof ApkInstallationErrorSamsungAppsFragment;
	}

	/**
	 * Shows the instructions overlay for the category at the given index, once per installation.
	 */
	public void showInstructionsDialog(int categoryIndex) {
		B2XPreferences preferences = new B2XPreferences(this);
		if (preferences.isInstructionsDisplayed() || isFinishing()) {
			return;
		}

		// The arrows depend on how many featured banners the category's first row holds.
		int amountOfBenefits = 0;
		List<String> categories = Repository.getCategories(this);
		if (categoryIndex >= 0 && categoryIndex < categories.size()) {
			List<Application> apps = Repository.getApplications(categories.get(categoryIndex));
			if (apps != null) {
				for (Application app : apps) {
					if (app.getBenefit() != null && app.getBenefit().isFeaturedBanner()) {
						amountOfBenefits++;
					}
				}
			}
		}

		dialogInstructions = new InstructionsDialog(amountOfBenefits, this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogInstructions.dismiss();
			}
		});
		dialogInstructions.show();
		preferences.setInstructionsDisplayed(true);
	}

	@Override
	public Dialog getDialogInstructions() {
		return dialogInstructions;
	}

	/**
	 * Shows the application list: on phones the tabs and pages are rebuilt from the Repository
	 * categories; on tablets the categories list is shown and reloaded.
	 */
	public void loadUI() {
		if (isTablet) {
			CategoriesListFragment categoriesListFragment = getCategoriesListFragment();
			if (categoriesListFragment != null) {
				categoriesListFragment.showCategories();
				categoriesListFragment.loadCategories();
			}
			return;
		}

		List<String> categories = Repository.getCategories(this);
		pageAdapter = new UserApplicationPageAdapter(this, getSupportFragmentManager(), categories);
		viewPager.setAdapter(pageAdapter);
		viewPager.setVisibility(View.VISIBLE);
		findViewById(R.id.mainContainer).setVisibility(View.GONE);
		setPhoneButtonsVisibility(View.VISIBLE);

		ActionBar actionBar = getActionBar();
		actionBar.removeAllTabs();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String category : categories) {
			actionBar.addTab(actionBar.newTab().setText(category).setTabListener(new TabListener(this, category)), false);
		}

		if (!categories.isEmpty()) {
			int current = Math.min(B2XPreferences.getLastCategorySelected(this), categories.size() - 1);
			actionBar.setSelectedNavigationItem(current);
		}
	}

	/**
	 * Back on the list: records the list view state, recomputes the selection and redraws the
	 * current page.
	 */
	public void updateScreen() {
		UserApplicationViewState.updateApplicationState(getApplicationContext(),
				UserApplicationViewState.ApplicationViewState.APPLICATION_LIST.ordinal());
		onApplicationSelected(null);
		if (pageAdapter != null) {
			pageAdapter.refreshFragment(viewPager.getCurrentItem());
		}
	}

	/**
	 * Phone only; null on tablets.
	 */
	public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * Called by TabListener. The position is kept for the next start, and the page is redrawn so a
	 * selection made in another category (the featured one shares apps) shows.
	 */
	public void onCategorySelected(int position) {
		B2XPreferences.setLastCategorySelected(this, position);
		if (pageAdapter != null) {
			pageAdapter.refreshFragment(position);
		}
	}

	/**
	 * An app was checked or unchecked in a list; null only asks for a refresh.
	 */
	@Override
	public void onApplicationSelected(Application application) {
		refreshSelection();
	}

	private void refreshSelection() {
		selectedApps.clear();
		selectedApps.addAll(Repository.getApplicationsSelected(this));

		// On tablets the button belongs to the list fragment that is showing.
		Button install = isTablet ? (Button) findViewById(R.id.btnInstallSelected) : btnInstallSelected;
		if (install != null) {
			int count = selectedApps.size();
			install.setEnabled(count > 0);
			install.setText(count == 1 ? R.string.install_selected_app : R.string.install_selected_apps);
		}
	}

	@Override
	protected List<Application> getSelectedApps() {
		return selectedApps;
	}

	@Override
	protected List<Application> getSelectedSamsungApps() {
		List<Application> samsungApps = new ArrayList<Application>();
		for (Application app : selectedApps) {
			if (app.isSamsungApp()) {
				samsungApps.add(app);
			}
		}
		return samsungApps;
	}

	/**
	 * Install button, and the point every check of AbstractSettingsActivity comes back to. With
	 * Samsung apps selected and a Samsung login, their permissions are reviewed first.
	 */
	@Override
	protected void showNextActivity() {
		if (selectedApps.isEmpty()) {
			UiUtils.showToast(this, R.string.txt_select_one_application);
		} else if (handleInternetConnection() && handleRequiredAdminPrivileges()) {
			List<Application> samsungApps = getSelectedSamsungApps();
			if (samsungApps.isEmpty()) {
				callInstallApkFragment();
			} else if (handleSamsungAppsAuthentication()) {
				Fragment current = getSupportFragmentManager().findFragmentById(R.id.mainContainer);
				// Without a login the user chose to go on without the Samsung apps; from the review
				// screen the permissions were already seen.
				if (!isAuthenticatedOnSamsungApps() || current instanceof AppPermissionReviewFragment) {
					callInstallApkFragment();
				} else {
					downloadPermissions(samsungApps);
				}
			}
		}
	}

	private void downloadPermissions(List<Application> samsungApps) {
		long[] ids = new long[samsungApps.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = samsungApps.get(i).getId();
		}

		new DownloadAppPermissionAsyncTask(this, ids, new OnAppPermissionsDownloaded() {
			@Override
			public void permissionsDownloaded(List<Application> apps, boolean hasPermissions) {
				// No permission at all: the store gave no download info (its login or the store
				// failed), which is the Samsung apps problem.
				if (hasPermissions) {
					callPermissionReview(getSelectedApps(), apps);
				} else {
					showDialog(DIALOG_SAMSUNG_APPS_AUTHENTICATION_PROBLEM);
				}
			}
		}).execute();
	}

	@Override
	public void onClickInstall() {
		showNextActivity();
	}

	@Override
	public void onClickQuit() {
		UiUtils.dialogQuitMyAppsWizard(this);
	}

	@Override
	public boolean hasRequiredAdminPrivileges() {
		return handleRequiredAdminPrivileges();
	}

	@Override
	public boolean hasSamsungAppsAuthentication() {
		return handleSamsungAppsAuthentication();
	}

	@Override
	public boolean hasInternetConnection() {
		return handleInternetConnection();
	}

	/**
	 * Starts installing the selection, reduced to what is still not installed.
	 */
	@Override
	public void callInstallApkFragment() {
		Logger.log("UserApplicationListActivity::callInstallApkFragment");
		refreshSelection();
		// Cleared for the installation; ApkInstallationErrorConnection raises it again when a
		// mandatory app is left out, and then sets the auto-start timer when it stops.
		startTimerOrShowNotification = false;

		ApkInstallationFragment fragment = new ApkInstallationFragment();
		fragment.setArguments(getInstalationParameters());
		replaceMainContainer(fragment, ApkInstallationFragment.INSTALLATION_FRAGMENT_TAG, false);
	}

	/**
	 * Retry from the error screen: installs the given apps in place of that screen.
	 */
	@Override
	public void callApkFragmentAndFinish(long[] selectedApplications, int parent) {
		Bundle args = new Bundle();
		args.putLongArray(ApkInstallationFragment.EXTRA_APP_IDS, selectedApplications);
		args.putInt(ApkInstallationFragment.EXTRA_PARENT, parent);
		args.putString("api_server_url", mSamsungAppsApiServerUrl);
		args.putString("access_token", mSamsungAppsAccessToken);
		args.putString("user_id", mSamsungAppsUserId);

		ApkInstallationFragment fragment = new ApkInstallationFragment();
		fragment.setArguments(args);
		replaceMainContainer(fragment, ApkInstallationFragment.INSTALLATION_FRAGMENT_TAG, false);
	}

	/**
	 * Shows the permissions of the Samsung apps (second list) for the whole selection (first list).
	 * Back returns from it through the back stack.
	 */
	@Override
	public void callPermissionReview(List<Application> appsB2B, List<Application> appsB2C) {
		Bundle args = new Bundle();
		args.putSerializable(SELECTED_APP_LIST, new ArrayList<Application>(appsB2B));
		args.putSerializable(AppPermissionReviewFragment.SELECTED_SAMSUNG_APP_LIST, new ArrayList<Application>(appsB2C));

		AppPermissionReviewFragment fragment = new AppPermissionReviewFragment();
		fragment.setArguments(args);
		hideCategories();
		replaceMainContainer(fragment, AppPermissionReviewFragment.PERMISSION_FRAGMENT_TAG, true);
	}

	@Override
	public void showCategories() {
		CategoriesListFragment categoriesListFragment = getCategoriesListFragment();
		if (categoriesListFragment != null) {
			categoriesListFragment.showCategories();
		}
	}

	@Override
	public void hideCategories() {
		CategoriesListFragment categoriesListFragment = getCategoriesListFragment();
		if (categoriesListFragment != null) {
			categoriesListFragment.hideCategories();
		}
	}

	/**
	 * The categories may have changed (partner password, reload), so the list is built again.
	 */
	@Override
	public void updateCategories() {
		loadUI();
	}

	/**
	 * May be called from a background thread, so the change is posted to the UI thread.
	 */
	@Override
	public void showFragment(final Fragment fragment, final String tag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				replaceMainContainer(fragment, tag, false);
			}
		});
	}

	@Override
	public void setStartTimerOrShowNotification(boolean startTimerOrShowNotification) {
		this.startTimerOrShowNotification = startTimerOrShowNotification;
	}

	/**
	 * Shows one of the dialogs of AbstractSettingsActivity (DIALOG_* ids).
	 */
	@Override
	public void displayDialog(int dialogId) {
		showDialog(dialogId);
	}

	/**
	 * Result of the DeviceDataAsyncTask started for a push or a pending update.
	 */
	@Override
	public void deviceLoaded(boolean error) {
		if (error) {
			UiUtils.showToast(this, R.string.err_access_server);
		} else if (!isInstalationFragment(getSupportFragmentManager().findFragmentById(R.id.mainContainer))) {
			loadUI();
			updateScreen();
		}
	}

	private CategoriesListFragment getCategoriesListFragment() {
		return (CategoriesListFragment) getSupportFragmentManager().findFragmentById(R.id.categoriesList);
	}

	private void replaceMainContainer(Fragment fragment, String tag, boolean addToBackStack) {
		if (!isTablet) {
			viewPager.setVisibility(View.GONE);
			findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
			setPhoneButtonsVisibility(View.GONE);
		}

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.mainContainer, fragment, tag);
		if (addToBackStack) {
			trans.addToBackStack(tag);
		}
		// Results of the installation may arrive after the state was saved.
		trans.commitAllowingStateLoss();
	}

	private void setPhoneButtonsVisibility(int visibility) {
		if (btnInstallSelected != null) {
			btnInstallSelected.setVisibility(visibility);
		}
		if (btnQuitInstall != null) {
			btnQuitInstall.setVisibility(visibility);
		}
	}
}
