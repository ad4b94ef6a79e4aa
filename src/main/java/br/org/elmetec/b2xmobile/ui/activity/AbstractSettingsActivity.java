/*
 * Base for activities where the user picks applications to install. It runs gate checks for the
 * network, device-admin rights and store account authentication; each returns false after showing
 * a toast, dialog or activity whenever its precondition is missing. Subclasses supply the selected
 * lists and showNextActivity, which result handlers and dialog buttons call to re-enter the flow
 * once a precondition is met. Store credentials come either from the launching intent's extras or
 * from the token helper activity's result. They are forwarded, with the selected ids and the
 * removed store apps, through getInstalationParameters. Dialogs use showDialog/onCreateDialog and
 * are removed on click, so they are rebuilt each time with current counts.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import br.org.elmetec.b2xmobile.EDMAppAdmin;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.samsungapps.SamsungAccountAccessTokenHelperActivity;
import br.org.elmetec.b2xmobile.samsungapps.util.Util;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.state.UserApplicationViewState;
import br.org.elmetec.b2xmobile.ui.fragment.ApkInstallationFragment;
import br.org.elmetec.b2xmobile.ui.fragment.CategoriesListFragment;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Parent activity for activities where the user can select a list of App for installation.
 * 
 */
public abstract class AbstractSettingsActivity extends BasicActvity
{
	public static final String SELECTED_APP_LIST = "br.org.elmetec.b2xmobile.ui.activity.selected_app_list";
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; DIALOG_INSTRUCTIONS builds an
	 * alert with no message or buttons.
	 */
	public static final int DIALOG_NO_ADMIN_SETTINGS = 0;
	public static final int DIALOG_WIFI_SETTINGS = 1;
	public static final int DIALOG_OPTIONAL_WIFI_SETTINGS = 2;
	public static final int DIALOG_INSTRUCTIONS = 3;	
	public static final int DIALOG_SAMSUNG_APPS_AUTHENTICATION_PROBLEM = 4;
	public static final int DIALOG_SAMSUNG_APPS_PERMISSIONS_CANCELED = 5;
	
	/**
	 * Request codes used to tell apart the results arriving in onActivityResult.
	 */
	private static final int ADMIN_SETTINGS_REQUEST_CODE = 0;
	private static final int REQUEST_CODE_INSTALL = 2;
	private static final int REQUEST_CODE_ACCESS_TOKEN = 3;
	
	/**
	 * Set by the optional-WiFi dialog buttons; once true, handleInternetConnection stops prompting
	 * when only mobile data is available.
	 */
	private boolean userDecidedToDownloadOver3G;
	
	/**
	 * Set to true only when the user chooses to continue without the selected store apps; it then
	 * lets handleSamsungAppsAuthentication pass without credentials.
	 */
	private boolean proceedWithoutSamsungAuthentication;
	
	/**
	 * Filled by removeSelectedSamsungApps and sent along as the failed list in
	 * getInstalationParameters.
	 */
	private ArrayList<Application> removedSamsungApps = new ArrayList<Application>();
	
	/**
	 * All three must be non-null for isAuthenticatedOnSamsungApps to return true.
	 */
	protected String mSamsungAppsAccessToken;
	protected String mSamsungAppsApiServerUrl;
	protected String mSamsungAppsUserId;
	
	/**
	 * Store client version read at creation; after a cancelled login it is compared to detect an
	 * update made in the meantime.
	 */
	private String currentSamsungAppsVersion;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		// These extra keys match the ones written by getInstalationParameters, so credentials
		// carry over between activities that receive that bundle as intent extras.
		mSamsungAppsAccessToken = it.getStringExtra("access_token");
		mSamsungAppsApiServerUrl = it.getStringExtra("api_server_url");
		mSamsungAppsUserId = it.getStringExtra("user_id");
		currentSamsungAppsVersion = Util.getSamsungAppsVersion(this);
	}
	/**
	 * Check for Internet Connection, if Wifi is not present and there are Apps that need wifi download, ask for Wifi activation
	 * If the user decides to download Apps over 3G, he must confirm it before the installation starts.
	 * @return True if download can start, false otherwise
	 */
	protected boolean handleInternetConnection()
	{
		// Branch order matters: no connection is checked first, then required WiFi, then the
		// optional prompt. For example, with WiFi off, mobile data on and one selected app whose
		// isDownloadBy3G is false, the mandatory WiFi dialog is shown and the optional one is
		// skipped.
		boolean result = true;
		boolean wifiRequired = isWifiRequired();
		
		boolean is3gActive = Utils.hasInternetConnection3g(this);
		boolean isWifiActive = Utils.hasInternetConnectionWifi(this);
		
		if (!is3gActive && !isWifiActive)
		{
			UiUtils.showToast(this, R.string.txt_no_internet_connection);
			result = false;
		}
		else if (wifiRequired && !isWifiActive)
		{
			showWifiSettingsDialog();
			result = false;
		}
		else if (is3gActive && !isWifiActive && !userDecidedToDownloadOver3G)
		{
			// Reached only when every selected app allows mobile download; the prompt repeats on
			// each call until the user accepts mobile data.
			showOptionalWifiSettingsDialog();
			result = false;
		}

		return result;
	}


	/**
	 * Check if the user selected any application that must be downloaded ONLY by Wifi
	 * @return True if there are Apps with this restriction, false otherwise
	 */
	private boolean isWifiRequired()
	{
		boolean result = false;
		
		// An empty selection leaves the result false, so WiFi is not required.
		for (Application app : getSelectedApps())
		{
			if (!app.isDownloadBy3G())
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Check if this App has Administrator permission, and request it if needed.
	 * @return True if this application has Admin permissions
	 */
	protected boolean handleRequiredAdminPrivileges()
	{
		boolean result = true;
		DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(
				Context.DEVICE_POLICY_SERVICE);
		ComponentName cn = new ComponentName(this, EDMAppAdmin.class);
		// When the admin is inactive, the system's add-admin screen is launched and its answer
		// arrives in onActivityResult under ADMIN_SETTINGS_REQUEST_CODE.
		if (!dpm.isAdminActive(cn))
		{
			ComponentName mEnterpriseDeviceAdmin = new ComponentName(this, EDMAppAdmin.class);
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mEnterpriseDeviceAdmin);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.txt_accept_permissions));
			startActivityForResult(intent, ADMIN_SETTINGS_REQUEST_CODE);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Check if the user is authenticated against Samsung Apps and request that if needed.
	 * @return True if this application is authenticated with Samsung Apps. 
	 */
	protected boolean handleSamsungAppsAuthentication()
	{
		boolean result = true;
		
		// The helper activity's answer is handled in onActivityResult under
		// REQUEST_CODE_ACCESS_TOKEN.
		if (!proceedWithoutSamsungAuthentication && !isAuthenticatedOnSamsungApps())
		{
			callSamsungAppsAuthentication();
			result = false;
		}

		return result;
	}
	
	protected void callSamsungAppsAuthentication()
	{
		startActivityForResult(new Intent(this, SamsungAccountAccessTokenHelperActivity.class), REQUEST_CODE_ACCESS_TOKEN);
	}
	
	protected boolean isAuthenticatedOnSamsungApps()
	{
		// Only checks that the three values are present; nothing here checks the token itself.
		return  (mSamsungAppsAccessToken != null && mSamsungAppsApiServerUrl != null && mSamsungAppsUserId != null);
	}
	
	/**
	 * Get the selected apps for installation.
	 * @return A list with all selected apps. 
	 */
	protected abstract List<Application> getSelectedApps();

	protected abstract List<Application> getSelectedSamsungApps();

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case ADMIN_SETTINGS_REQUEST_CODE:
				// Acceptance re-enters the flow through showNextActivity; refusal shows the admin
				// dialog and resets the stored view state to the application list.
				if (resultCode == RESULT_OK)
				{
					showNextActivity();
				}
				else
				{
					showDialog(DIALOG_NO_ADMIN_SETTINGS);
					if (getApplicationContext() != null)
					{
						UserApplicationViewState.updateApplicationState(getApplicationContext(),
								UserApplicationViewState.ApplicationViewState.APPLICATION_LIST
										.ordinal());
					}
				}
				break;
			case REQUEST_CODE_ACCESS_TOKEN:
				if (resultCode == RESULT_OK)
				{
					Logger.log("UserApplicationLitsActivity::onActivityResult-> got valid Galaxy Apps Access Token");
					// Credentials from the helper replace any that came with the launching intent
					// before the flow resumes.
					mSamsungAppsAccessToken = data.getExtras().getString(SamsungAccountAccessTokenHelperActivity.EXTRA_ACCESS_TOKEN);
					mSamsungAppsApiServerUrl = data.getExtras().getString(SamsungAccountAccessTokenHelperActivity.EXTRA_API_SERVER_URL);
					mSamsungAppsUserId = data.getExtras().getString(SamsungAccountAccessTokenHelperActivity.EXTRA_USER_ID);
					showNextActivity();
				}
				else 
				{
					// Covers both cancellation and a login error; the two are told apart in
					// verifyUpdateOrError.
					verifyUpdateOrError(data);			
				}
				break;
			case REQUEST_CODE_INSTALL:
				if (resultCode == RESULT_OK) {
					// Passes success back to the caller and closes this activity.
					setResult(RESULT_OK);
					finish();
				}
				break;
			default:
				break;
		}
	}
	
	protected abstract void showNextActivity();
	
	/**
	 * Verify if user cancel samsung apps login or if has a update.
	 * 
	 * 
	 * @param data
	 */
	private void verifyUpdateOrError(Intent data)
	{
		
		String errorMessage = null;
		if (data != null)
		{
			errorMessage = data.getStringExtra(SamsungAccountAccessTokenHelperActivity.EXTRA_ERROR_MESSAGE);
		}

		// An explicit error message from the helper goes straight to the problem dialog; without
		// one, the cancellation is checked against a possible store client update.
		if (errorMessage != null)
		{
			onFail(errorMessage);
			return;
		}

		// Cancel Error
		new AsyncTask<Void, Void, Boolean>()
		{
			private ProgressDialog dialog;
			private Context context = AbstractSettingsActivity.this;

			protected void onPreExecute()
			{
				super.onPreExecute();
				dialog = ProgressDialog.show(context, context.getString(R.string.txt_title_wait),
						context.getString(R.string.txt_please_wait));
				dialog.setCancelable(false);
				dialog.setOnKeyListener(UiUtils.avoidMenuKey());
			}


			protected Boolean doInBackground(Void... params)
			{
				return Util.verifySamsungAppsUpdated(context, currentSamsungAppsVersion);
			}


			protected void onPostExecute(Boolean isUpdated)
			{
				super.onPostExecute(null);
				UiUtils.closeDialog(dialog);
				
				// If the client was updated, the new version is recorded and login is retried;
				// otherwise the cancellation is reported through the problem dialog.
				if (isUpdated)
				{
					currentSamsungAppsVersion = Util.getSamsungAppsVersion(context);
					callSamsungAppsAuthentication();
				}
				else
				{
					AbstractSettingsActivity.this.onFail(context.getString(R.string.txt_samsung_apps_login_canceled));
				}
			}
		}.execute();
	}
	
	
	private void onFail(String errorMessage)
	{
		showDialog(DIALOG_SAMSUNG_APPS_AUTHENTICATION_PROBLEM);
		Logger.log("UserApplicationLitsActivity::onFail " + errorMessage);
	}

	/**
	 * Create the selected Dialog.
	 * @param id ID of the required dialog
	 * @return The dialog or null if is a invalid ID
	 */
	protected Dialog onCreateDialog(final int id)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Cleared only for unknown ids, which makes the method return null.
		boolean shouldCreate = true;
		
		switch (id)
		{
			case DIALOG_NO_ADMIN_SETTINGS:
				alertDialog.setMessage(getString(R.string.txt_accept_permissions));
				alertDialog.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						removeDialog(id);
					}
				});
				break;
			case DIALOG_WIFI_SETTINGS:
				alertDialog.setMessage(getString(R.string.msg_wifi_description));
				alertDialog.setPositiveButton(getString(R.string.btn_wifi_activate), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						removeDialog(id);
						startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
					}
				});

				break;
			case DIALOG_OPTIONAL_WIFI_SETTINGS:
				alertDialog.setMessage(getString(R.string.msg_wifi_config_optional));
				alertDialog.setPositiveButton(getString(R.string.btn_wifi_activate), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						removeDialog(id);
						userDecidedToDownloadOver3G = false;
						
						startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
					}
				});
				//User wants to download by 3G
				alertDialog.setNegativeButton(getString(R.string.btn_wifi_no_activate), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						removeDialog(id);
						userDecidedToDownloadOver3G = true;
						showNextActivity();
					}
				});
				break;
			case DIALOG_INSTRUCTIONS:
				break;
			
			case DIALOG_SAMSUNG_APPS_AUTHENTICATION_PROBLEM:
				// True when every selected app is a store app and none has a known-empty
				// permission list, so only the OK button, which leads to the review screen, is
				// offered.
				final boolean samsungOnly = thereIsOnlySamsungAppsWithPermissions();
				
				if(samsungOnly)
				{
					alertDialog.setMessage(getString(R.string.txt_samsung_apps_connection_problem));			
					alertDialog.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							proceedWithoutSamsungAuthentication = false;
							removeDialog(id);
							showSamsungAppsErrorProblematicApks();
						}
					});
				}
				else
				{
					// Used both to pick the message and as its format argument; e.g. 3 selects the
					// plural text formatted with 3, and 1 selects the singular.
					final int selectedSamsungAppsSize = getSelectedSamsungApps().size();
					
					alertDialog.setMessage(String.format(getCorrectString(selectedSamsungAppsSize,
							R.string.txt_samsung_apps_authentication_problem,
							R.string.txt_samsung_apps_authentication_problem_plural),
							selectedSamsungAppsSize));				
					alertDialog.setPositiveButton(getString(R.string.btn_review_apps), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(id);
							proceedWithoutSamsungAuthentication = false;
							showSamsungAppsErrorProblematicApks();
						}
					});				
					alertDialog.setNeutralButton(getString(R.string.btn_no), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(id);
							proceedWithoutSamsungAuthentication = false;
						}
					});								
					// Yes continues without the store apps: every non-mandatory one is unselected,
					// with no permission check, and the flow moves on.
					alertDialog.setNegativeButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(id);
							proceedWithoutSamsungAuthentication = true;
							removeSelectedSamsungApps(false);
							showNextActivity();
						}
					});
				}
				
				break;
			case DIALOG_SAMSUNG_APPS_PERMISSIONS_CANCELED:
				// Same layout as above, but this time for permissions the user declined for store
				// apps.
				final boolean onlySamsungsApps = thereIsOnlySamsungAppsWithPermissions();
				
				if(onlySamsungsApps)
				{
					alertDialog.setMessage(getString(R.string.txt_applications_permissions_canceled_no_app));
					alertDialog.setPositiveButton(getString(R.string.btn_no), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(id);
						}
					});
					// Yes here finishes the activity, abandoning the installation.
					alertDialog.setNegativeButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(id);

							finish(); // Destroying activity from stack.
						}
					});
				}			
				else
				{
					// Counts only the apps that will be dropped; e.g. 5 selected store apps, 2 of
					// them with empty permission lists while authenticated, gives 3 and the plural
					// text.
					int selectedSamsungAppsSize = getSelectedSamsungApps().size() 
							- getEmptyPermissionsSamsungApps(getSelectedSamsungApps()).size();
					alertDialog.setMessage(String.format(getCorrectString(selectedSamsungAppsSize,
							R.string.txt_applications_permissions_canceled,
							R.string.txt_applications_permissions_canceled_plural),
							selectedSamsungAppsSize));
					
					alertDialog.setPositiveButton(getString(R.string.btn_review_apps), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(id);
							showSamsungAppsErrorProblematicApks();
						}
					});				
					alertDialog.setNeutralButton(getString(R.string.btn_no), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(id);
						}
					});
					alertDialog.setNegativeButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(id);
							setResult(RESULT_OK);
							// True keeps apps whose permission list is known to be empty, since
							// they need no permission grant.
							removeSelectedSamsungApps(true);
							showNextActivity();
						}
					});
				}							
				break;
			default:
				shouldCreate = false;
				break;
		}
		
		return shouldCreate ? alertDialog.create() : null;
	}
	
	private List<Application> getEmptyPermissionsSamsungApps(List<Application> applications)
	{
		List<Application> applicationsEmptyPermission = new ArrayList<Application>();
		
		for (int i = 0; i < applications.size(); i++)
		{
			// Authentication is checked per element, so without credentials the result is always
			// empty; null permission lists are never counted as empty.
			if(isAuthenticatedOnSamsungApps() && applications.get(i).getPermissions() != null
					&& applications.get(i).getPermissions().size() == 0)
			{
				applicationsEmptyPermission.add(applications.get(i));
			}
		}		
		return applicationsEmptyPermission;
	}
	
	/**
	 * Show the dialog asking the user to activate the WiFi
	 */
	protected void showOptionalWifiSettingsDialog()
	{
		showDialog(DIALOG_OPTIONAL_WIFI_SETTINGS);
	}

	/**
	 * Show the dialog that leads to the WiFi settings
	 */
	protected void showWifiSettingsDialog()
	{
		showDialog(DIALOG_WIFI_SETTINGS);
	}
	
	/**
	 * Show problematic apks to the user.
	 */
	protected void showSamsungAppsErrorProblematicApks()
	{
		// On tablets the error view replaces the main container and is added to the back stack, so
		// Back returns to the list; on phones it opens a separate activity.
		if (UiUtils.isTablet(this))
		{
			CategoriesListFragment categoriesListFragment = (CategoriesListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.categoriesList);

			if (categoriesListFragment != null)
			{
				categoriesListFragment.hideCategories();
			}
			
			ApkInstallationErrorSamsungAppsFragment fragment =
					new ApkInstallationErrorSamsungAppsFragment();

			Bundle bundle = new Bundle();
			bundle.putLongArray(
					ApkInstallationErrorSamsungAppsFragment.EXTRA_APP_SAMSUNG_APPS_PROBLEM_INSTALLATION_LIST,
					getAppFailendSamsungAppsIds());

			fragment.setArguments(bundle);
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.replace(R.id.mainContainer, fragment);
			trans.addToBackStack("installationError");
			// Allowing state loss lets the transaction commit even when this is triggered from a
			// dialog after the activity has saved its state.
			trans.commitAllowingStateLoss();			
		}
		else
		{
			Intent it = new Intent(this, ApkInstallationErrorSamsungAppsActivity.class);
			it.putExtra(ApkInstallationErrorSamsungAppsFragment.EXTRA_APP_SAMSUNG_APPS_PROBLEM_INSTALLATION_LIST,
					getAppFailendSamsungAppsIds());
			startActivity(it);
		}
	}
	
	/**
	 * Collects the ids of all selected store apps in list order, not only those that actually
	 * failed.
	 */
	private long[] getAppFailendSamsungAppsIds()
	{
		List<Application> appsFromListByType = getSelectedSamsungApps();
		
		long[] appFailedSamsungAppsIds = new long[appsFromListByType.size()];

		for (int i = 0; i < appFailedSamsungAppsIds.length; i++)
		{
			appFailedSamsungAppsIds[i] = appsFromListByType.get(i).getId();
		}
		
		return appFailedSamsungAppsIds;
	}
	
	/**
	 * Remove user selected Samsung Apps 
	 */
	protected void removeSelectedSamsungApps(boolean validatePermissions)
	{
		// Cleared first, so the list sent with the installation parameters reflects only the
		// latest removal.
		removedSamsungApps.clear();
		
		for (Application app : getSelectedSamsungApps())
		{
			if (!app.isMandatory())
			{
				// Example: when authenticated with validatePermissions true, an app with an empty
				// permission list is kept, while one with a null or non-empty list is removed.
				if (!isAuthenticatedOnSamsungApps() || !validatePermissions || 
						app.getPermissions() == null || app.getPermissions().size() != 0)
				{					
					removedSamsungApps.add(app);
					app.setSelected(false);
				}
			}
		}
		
		// Mandatory store apps stay in the selection; the removal affects the selection only if
		// getSelectedApps returns the subclass's own list.
		getSelectedApps().removeAll(removedSamsungApps);
	}

	/**
	 * Set up the required Bundle with the installation parameters
	 * @return The parameter bundle
	 */
	public Bundle getInstalationParameters()
	{
		Bundle b = new Bundle();
		// Ids follow the order of getSelectedApps.
		b.putLongArray(ApkInstallationFragment.EXTRA_APP_IDS, getSelectedIds());
		b.putInt(ApkInstallationFragment.EXTRA_PARENT, ApkInstallationFragment.PARENT_USER_APPLICATION_LIST);

		b.putSerializable(
			ApkInstallationFragment.EXTRA_FAILED_SAMSUNG_APPS, removedSamsungApps);		
		b.putString("api_server_url", mSamsungAppsApiServerUrl);
		b.putString("access_token", mSamsungAppsAccessToken);
		b.putString("user_id", mSamsungAppsUserId);
		
		return b;
	}

	/**
	 * Only selected app IDs for installation
	 * @return List with the IDs of the required applications
	 */
	private long[] getSelectedIds()
	{
		List<Application> applications = getSelectedApps();
		long[] listIds = new long[applications.size()];
		int next = 0;
		for (Application application : applications)
		{
			listIds[next++] = application.getId();
		}

		return listIds;
	}
	
	/**
	 * Verify if the selected apps are only Samsung Apps with permissions.
	 * @return true if all selected apps are Samsung Apps with permissions.
	 */
	private boolean thereIsOnlySamsungAppsWithPermissions() 
	{
		// An empty selection returns true.
		boolean result = true;

		for(Application application : getSelectedApps())
		{
			if(!application.isSamsungApp())
			{
				result = false;
			}
			else if(isAuthenticatedOnSamsungApps() && application.getPermissions() != null
					&& application.getPermissions().size() == 0)
			{
				result = false;
			}
			
			if (!result)
			{
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Retrieves correct String in accord with number of parameters.
	 */
	private String getCorrectString(int listSize, int idSingular, int idPlural)
	{
		// Counts of 0 and 1 both use the singular string.
		return listSize > 1 ? getString(idPlural) : getString(idSingular);
	}
}
