/*
 * Runs the download-and-install step for applications chosen by id, shows its progress, then opens
 * a success or error screen. A DownloadAndInstallAsyncTask does the work and calls back here; the
 * callbacks sort apps into outcome lists and record one status per app id. When the task finishes,
 * is cancelled or loses connection, the fragment may send those statuses to SendStatusService,
 * then calls callNextScreen, which picks the error screen if any failure list has entries. The
 * fragment is retained, so the task and the last status text outlive a rebuilt view.
 */
package br.org.elmetec.b2xmobile.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.model.ApplicationStatus;
import br.org.elmetec.b2xmobile.network.RequestManager;
import br.org.elmetec.b2xmobile.service.SendStatusService;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.ApkInstallationErrorConnection;
import br.org.elmetec.b2xmobile.ui.activity.UserApplicationListActivity;
import br.org.elmetec.b2xmobile.ui.activity.state.UserApplicationViewState;
import br.org.elmetec.b2xmobile.ui.asynctask.DownloadAndInstallAsyncTask;
import br.org.elmetec.b2xmobile.ui.asynctask.OnDownloadAndInstallationApkListener;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Repository;
import br.org.elmetec.b2xmobile.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApkInstallationFragment extends Fragment implements OnDownloadAndInstallationApkListener, OnBackPressedListener {

    /**
     * Argument key for the long[] of application ids to install, read in initialize.
     */
    public static final String EXTRA_APP_IDS = "app_ids";
    /**
     * Key under which callNextScreen tells the error screen where it came from; this class only
     * ever writes PARENT_USER_APPLICATION_LIST.
     */
    public static final String EXTRA_PARENT = "parent";
    /**
     * Argument key for a serializable list of apps that failed before this step. A non-empty list
     * forces the error screen even when every download and install here succeeds.
     */
    public static final String EXTRA_FAILED_SAMSUNG_APPS = "failed_samsung_apps";
    public static final int PARENT_USER_APPLICATION_LIST = 1;
    public static final int PARENT_INSTALL_ERROR = 2;
    /**
     * Fragment tags handed to the host's showFragment for the error and success screens.
     */
    public static final String TAG_ERROR = "error";
    public static final String TAG_SUCCESS = "success";
    public static final String INSTALLATION_FRAGMENT_TAG = "installation";

    private Button btnCancel;
    private LinearLayout layoutButtonGray;
    private LinearLayout layoutButtonBlue;
    /**
     * One ApplicationStatus per app id, in the order first reported; sent to SendStatusService.
     */
    private ArrayList<ApplicationStatus> listAppStatus;
    private List<Application> selectedApps;
    /**
     * Created once in initialize. Because the fragment is retained, a later initialize finds it
     * set and reattaches it instead of starting a second download.
     */
    private DownloadAndInstallAsyncTask apkAsync;
    private TextView txtProgress;
    private TextView txtInstallationStatus;
    private ProgressBar progressBar;
    /**
     * Set only by the cancel button or the back key, so that onDownloadCanceled can tell a user
     * cancel from any other cancellation of the task.
     */
    private boolean canceledByUser;
    private RequestManager requestManager;
    /**
     * Keeps the last status message, so that a rebuilt view can show it again.
     */
    private RetainedInstance retainedInstance;
	/**
	 * Outcome lists filled by the task callbacks. callNextScreen turns them into id arrays for the
	 * error screen, and the mandatory-app checks read the install-failed and cancelled ones.
	 */
	private List<Application> appsInstallationFailedList;
    private List<Application> appsDonwloadCancelledList;
    private List<Application> appsDonwloadFailedList;
    private List<Application> appsUpdatedFailedList;
    private List<Application> appsFailedSamsungAppsList;
    private List<Application> appsInstallationComplete;
    /**
     * Host activity saved in onAttach; used for view state, preferences, status reporting and
     * download-directory cleanup.
     */
    private Activity activityContext;

    /**
     * Access token, server URL and user id taken from the arguments and passed unchanged to the
     * error screen.
     */
    private String mSamsungAppsAccessToken;
    private String mSamsungAppsApiServerUrl;
    private String mSamsungAppsUserId;

    /**
     * Host callbacks; set only if the activity implements ApkInstallationListener.
     */
    private ApkInstallationListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Refreshed on every attach, which for a retained fragment includes each new host activity
        // after a configuration change.
        activityContext = activity;
        if (activity instanceof ApkInstallationListener) {
            listener = (ApkInstallationListener) activity;
        }

        if (activity instanceof UserApplicationListActivity) {
            ((UserApplicationListActivity) activity).setOnBackPressedListener(this);
        }

        // Called without a null check, so the host must implement ApkInstallationListener.
        listener.hideCategories();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity owner = getActivity();

        if (owner instanceof UserApplicationListActivity) {
            ((UserApplicationListActivity)owner).hideAboutIcon();
        }

        // The partner icon is set only on non-tablets; on tablets initialize hides the logo
        // layout.
        if (!UiUtils.isTablet(getActivity())) {
            UiUtils.setImageIconPartner(getActivity(), getView());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.apk_installation, container, false);

        // Keeps this instance, with apkAsync and retainedInstance, across configuration changes.
        // initialize still rebuilds the views and the outcome lists each time onCreateView runs.
        setRetainInstance(true);

        initialize(getArguments(), rootView);

        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActivity().getActionBar().show();

        return rootView;
    }

    private void initialize(Bundle arguments, final View rootView) {
        // Resolves the EXTRA_APP_IDS ids into Application objects. selectedApps drives the
        // progress share, the cancel and failure sweeps, and the B2B checks.
        selectedApps = Repository.getApplicationsByIds(arguments.getLongArray(EXTRA_APP_IDS));
        Logger.log("ApkInstallationActivity::onCreate->Prepare to install " + selectedApps.size() +" applications");

        // Passed on to the error screen
        mSamsungAppsAccessToken = arguments.getString("access_token");
        mSamsungAppsApiServerUrl = arguments.getString("api_server_url");
        mSamsungAppsUserId = arguments.getString("user_id");

        appsInstallationFailedList = new ArrayList<Application>();
        appsDonwloadFailedList = new ArrayList<Application>();
        appsDonwloadCancelledList = new ArrayList<Application>();
        appsUpdatedFailedList = new ArrayList<Application>();
        canceledByUser = false;
        // An absent list becomes an immutable empty list, so callNextScreen can test and size it
        // without a null check.
        appsFailedSamsungAppsList = (List<Application>) arguments.getSerializable(EXTRA_FAILED_SAMSUNG_APPS);
        if (appsFailedSamsungAppsList == null) {
            appsFailedSamsungAppsList = Collections.emptyList();
        }
        appsInstallationComplete = new ArrayList<Application>();
        listAppStatus = new ArrayList<ApplicationStatus>();
        txtProgress = (TextView) rootView.findViewById(R.id.txtProgressBar);
        txtInstallationStatus = (TextView) rootView.findViewById(R.id.txt_installation_status);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbInstallation);
        // Progress is a percentage from 0 to 100, computed in onBytesRead.
        progressBar.setMax(100);
        txtProgress.setText("0%");
        layoutButtonGray = (LinearLayout) rootView.findViewById(R.id.layoutGrayButton);
        layoutButtonBlue = (LinearLayout) rootView.findViewById(R.id.layoutBlueButton);

        // Tablets use the gray button, relabeled as cancel, and hide the logo and the blue layout.
        // Phones hide the gray layout and use btnCancel.
        if(UiUtils.isTablet(activityContext)) {
            RelativeLayout imageLayout = (RelativeLayout) rootView.findViewById(R.id.layout_image_logo);
            imageLayout.setVisibility(View.GONE);
            layoutButtonBlue.setVisibility(View.GONE);
            btnCancel = (Button) rootView.findViewById(R.id.onClickGray);
            btnCancel.setText(getResources().getString(R.string.btn_cancel));
        } else {
            layoutButtonGray.setVisibility(View.GONE);
            btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before cancel(true), so onDownloadCanceled sees a user cancel.
                // The button is disabled so it cannot be pressed again.
                canceledByUser = true;
                btnCancel.setEnabled(false);
                apkAsync.cancel(true);
            }
        });

        Activity currentActivity = getActivity();

        requestManager = new RequestManager(currentActivity);

        if (retainedInstance == null) {
            retainedInstance = new RetainedInstance();
        }

        // On first creation the view state is marked as downloading and the task starts. On a
        // rebuilt view of the retained fragment, the last status text is restored and the running
        // task is given the new activity and this fragment.
        if (apkAsync == null) {
            UserApplicationViewState.updateApplicationState(activityContext,
                    UserApplicationViewState.ApplicationViewState.DOWNLOAD_IN_PROGRESS.ordinal());
            apkAsync = new DownloadAndInstallAsyncTask(currentActivity, selectedApps, this);
            apkAsync.execute();
        } else {
            // A status id of 0 means no status was saved yet, so the text is left as laid out.
            if (retainedInstance.getStatusId() != 0) {
                txtInstallationStatus.setText(getString(retainedInstance.getStatusId(), retainedInstance.getStatusAppName()));
            }
            apkAsync.attach(currentActivity, this);
        }
    }

    public void restartDownload() {
        // Only shows the last saved status text again; it does nothing when no status was saved.
        if (retainedInstance != null && retainedInstance.getStatusId() != 0) {
            txtInstallationStatus.setText(getString(retainedInstance.getStatusId(), retainedInstance.getStatusAppName()));
        }
    }

    /**
     * Each of totalDownloads apps gets an equal integer share of 100. Progress is the full shares
     * of currentDownload apps plus this app's share scaled by bytesRead/totalSize. Example: 3
     * downloads give 33 each; with currentDownload 1 and 500 of 1000 bytes read, 33 + 16 = 49%.
     * Integer division caps the sum below 100 when 100 is not a multiple of the count (99 for 3
     * apps), and totalDownloads must be positive.
     */
    public void onBytesRead(int currentDownload, int totalDownloads, long bytesRead, long totalSize) {
        int porcentByApp = 100 / totalDownloads;
        int porcentCurrentApp = 0;
        // An unknown or zero total size adds nothing for the current app instead of dividing by
        // zero.
        if (totalSize > 0) {
            porcentCurrentApp = (int) ((porcentByApp * bytesRead) / totalSize);
        }
        final int totalPorcent = (currentDownload * porcentByApp) + porcentCurrentApp;

        progressBar.setProgress(totalPorcent);
        txtProgress.setText(totalPorcent + "%");
    }

    public void onDownloadComplete(final Application app, final int statusType) {
        addToListAppStatus(app, statusType);
    }

    public void onDownloadCanceled() {
        Logger.log("ApkInstallationActivity::onDownloadCancelled");
        // Only a user cancel marks apps as cancelled and reports status. Every cancel clears the
        // download directory and moves on.
        if (canceledByUser) {
            // User-cancelled
            for (Application app : selectedApps) {
                // Apps with no recorded outcome count as cancelled. GENERIC_ERROR is offered for
                // every app, but addToListAppStatus keeps the first status per id, so only apps
                // without one receive it.
                if (!appsInstallationComplete.contains(app) && !appsInstallationFailedList.contains(app)
                        && !appsUpdatedFailedList.contains(app) && !appsDonwloadFailedList.contains(app)) {
                    appsDonwloadCancelledList.add(app);//what was not downloaded, not installed, not updated is donwloadcancel
                }
                addToListAppStatus(app, GENERIC_ERROR);
            }
            // With completed=false, the reported status depends on mandatory B2B apps and on the
            // stored customization status.
            sendStatusServer(false, activityContext);
        }
        Utils.deleteDirContents(requestManager.getDownloadDir(), activityContext);
        callNextScreen();
    }

    public void onDownloadFailed(final Application app, final int statusType) {
        appsDonwloadFailedList.add(app);
        addToListAppStatus(app, statusType);
    }

    /**
     * The run counts as complete for reporting when a B2B app was selected and no mandatory B2B
     * app failed to install or was cancelled. Every app with no install success or failure is then
     * marked as a download failure.
     */
    public void onConnectionFaillure(final int statusType) {
        Logger.log("ApkInstallationActivity::onProcessFailed->Sending status to service");

        boolean isCompleted = false;

        if (existsB2BAppInSelectedApps() && !existsB2BMandatoryAppNotInstalled())
        {
            isCompleted = true;
        }

        for (Application app : selectedApps) {
            if (!appsInstallationComplete.contains(app) && !appsInstallationFailedList.contains(app)
                    && !appsUpdatedFailedList.contains(app)) {
                appsDonwloadFailedList.add(app);
            }
            addToListAppStatus(app, GENERIC_ERROR);
        }

        // Unlike a user cancel, the computed isCompleted is sent, so the report can be
        // CONFIG_COMPLETE if installationWasSuccessful also holds.
        sendStatusServer(isCompleted, activityContext);

        Utils.deleteDirContents(requestManager.getDownloadDir(), activityContext);
        callNextScreen();

    }

    public void onInstallComplete(Application app, final int statusType) {
        appsInstallationComplete.add(app);
        addToListAppStatus(app, statusType);
    }

    /**
     * A failure on a package already on the device counts as a failed update, otherwise as a
     * failed install. Only install failures feed existsB2BMandatoryAppNotInstalled and
     * installationWasSuccessful.
     */
    public void onInstallationFailed(Application app, final int statusType) {
        if (Utils.verifyApplicationIsInstalled(getActivity(), app.getPackageName())) {
            appsUpdatedFailedList.add(app);
        } else {
            appsInstallationFailedList.add(app);
        }
        addToListAppStatus(app, statusType);
    }

    /**
     * Normal end of the task: report with completed=true, then move on.
     */
    public void onProcessComplete() {
        sendStatusServer(true, activityContext);
        callNextScreen();
    }

    /**
     * Stores the B2B apps that installed. Then it shows the error screen if any failure or cancel
     * list has entries, including the incoming EXTRA_FAILED_SAMSUNG_APPS list, and otherwise the
     * success screen. The view state becomes DOWNLOAD_FINISHED in either case.
     */
    private void callNextScreen() {

        Bundle args = new Bundle();
        // When nothing installed, the Repository's success list is left as it was.
        if (!appsInstallationComplete.isEmpty()) {
            final List<Application> b2bAppsInstalledSucessfully = new ArrayList<Application>();

            for (int i = 0; i < appsInstallationComplete.size(); i++){
                if (appsInstallationComplete.get(i).getType() == Application.AppType.B2B.ordinal()){
                    b2bAppsInstalledSucessfully.add(appsInstallationComplete.get(i));
                }
            }

            Repository.setSuccessfullyInstalledApplicationList(b2bAppsInstalledSucessfully);
        }

        // There are apps cancelled, not installed, not updated or downloaded failures
        if (!appsDonwloadCancelledList.isEmpty() || !appsDonwloadFailedList.isEmpty() ||
                !appsInstallationFailedList.isEmpty() || !appsUpdatedFailedList.isEmpty() || !appsFailedSamsungAppsList.isEmpty()
                ) {

            // Each list becomes an array of ids under its own key; an empty list still yields a
            // zero-length array.
            long[] appCancelledIds = new long[appsDonwloadCancelledList.size()];
            for (int i = 0; i < appCancelledIds.length; i++) {
                appCancelledIds[i] = appsDonwloadCancelledList.get(i).getId();
            }
            args.putLongArray(ApkInstallationErrorConnection.EXTRA_APP_DOWNLOAD_CANCELED_LIST, appCancelledIds);

            long[] appDownloadFailedIds = new long[appsDonwloadFailedList.size()];
            for (int i = 0; i < appDownloadFailedIds.length; i++) {
                Application app = appsDonwloadFailedList.get(i);
                appDownloadFailedIds[i] = app.getId();
            }
            args.putSerializable(ApkInstallationErrorConnection.EXTRA_APP_DOWNLOAD_FAILED_LIST, appDownloadFailedIds);

            long[] appInstallationFailedIds = new long[appsInstallationFailedList.size()];
            for (int i=0; i<appInstallationFailedIds.length; i++) {
                Application app = appsInstallationFailedList.get(i);
                appInstallationFailedIds[i] = app.getId();
            }
            args.putSerializable(ApkInstallationErrorConnection.EXTRA_APP_INSTALLATION_FAILED_LIST, appInstallationFailedIds);

            long[] appUpdateFailedIds = new long[appsUpdatedFailedList.size()];
            for (int i=0; i<appUpdateFailedIds.length; i++) {
                Application app = appsUpdatedFailedList.get(i);
                appUpdateFailedIds[i] = app.getId();
            }
            args.putSerializable(ApkInstallationErrorConnection.EXTRA_APP_UPDATE_FAILED_LIST, appUpdateFailedIds);

            long[] appFailedSamsungAppsIds = new long[appsFailedSamsungAppsList.size()];
            for (int i=0; i<appFailedSamsungAppsIds.length; i++) {
                appFailedSamsungAppsIds[i] = appsFailedSamsungAppsList.get(i).getId();
            }
            args.putLongArray(ApkInstallationErrorConnection.EXTRA_APP_SAMSUNG_APPS_PROBLEM_INSTALLATION_LIST, appFailedSamsungAppsIds);

            args.putInt(EXTRA_PARENT, PARENT_USER_APPLICATION_LIST);
            args.putString("access_token", mSamsungAppsAccessToken);
            args.putString("api_server_url", mSamsungAppsApiServerUrl);
            args.putString("user_id", mSamsungAppsUserId);

            ApkInstallationErrorConnection fragment = new ApkInstallationErrorConnection();
            fragment.setArguments(args);

            // With no host listener no screen is shown, but the view state below is still updated.
            if (listener != null) {
                listener.showFragment(fragment, TAG_ERROR);
            }
        }
        else {
            // The success screen receives an empty Bundle.
            ApkInstallationCompleteFragment apkFragment = new ApkInstallationCompleteFragment();
            apkFragment.setArguments(args);

            if (listener != null) {
                listener.showFragment(apkFragment, TAG_SUCCESS);
            }
        }

        UserApplicationViewState.updateApplicationState(activityContext,
                UserApplicationViewState.ApplicationViewState.DOWNLOAD_FINISHED.ordinal());
    }

    private void sendStatusServer(boolean completed, Context context) {
        // Reports only for a known B2B device type with at least one B2B app selected. Otherwise
        // nothing is sent and the stored customization status is not changed.
        if ((Repository.getDeviceType() != null) && (Repository.getDeviceType().isB2B())) {
            if (existsB2BAppInSelectedApps()){

                if (context == null) {
                    context = getActivity();
                }

                Intent itService = new Intent(context, SendStatusService.class);
                itService.putExtra(SendStatusService.EXTRA_STATUS_LIST, listAppStatus);
                int newStatus;
                // With completed=true the status is CONFIG_COMPLETE if installationWasSuccessful,
                // else CONFIG_INCOMPLETE; the all-mandatory preference is not written on this
                // path.
                if (completed) {
                    Logger.log("ApkInstallationActivity.ApkAsyncTask::sendStatusServer->PROCESS COMPLETED");
                    if (installationWasSuccessful()) {
                        Logger.log("ApkInstallationActivity.ApkAsyncTask::sendStatusServer->installationWasSuccessfully()");
                        newStatus = SendStatusService.CONFIG_COMPLETE;
                        itService.putExtra(SendStatusService.EXTRA_STATUS, SendStatusService.CONFIG_COMPLETE);
                    } else {
                        Logger.log("ApkInstallationActivity.ApkAsyncTask::sendStatusServer->!installationWasSuccessfully()");
                        newStatus = SendStatusService.CONFIG_INCOMPLETE;
                        itService.putExtra(SendStatusService.EXTRA_STATUS, SendStatusService.CONFIG_INCOMPLETE);
                    }
                } else {
                    Logger.log("ApkInstallationActivity.ApkAsyncTask::sendStatusServer->DOWNLOAD_CANCELLED");
                    // If no mandatory B2B app failed installation or was cancelled and the
                    // customization status is already 1, all mandatory apps count as installed.
                    if (!existsB2BMandatoryAppNotInstalled()
                            && Repository.getDeviceType().getCustomizationStatus() == SendStatusService.CONFIG_COMPLETE) {
                        B2XPreferences.setAllMandatoryInstalled(context, true);
                        newStatus = SendStatusService.CONFIG_COMPLETE;
                        itService.putExtra(SendStatusService.EXTRA_STATUS, SendStatusService.CONFIG_COMPLETE);
                    } else {
                        B2XPreferences.setAllMandatoryInstalled(context, false);
                        newStatus = SendStatusService.CONFIG_INCOMPLETE;
                        itService.putExtra(SendStatusService.EXTRA_STATUS, SendStatusService.CONFIG_INCOMPLETE);
                    }
                }

                // The in-memory device type status is set before the service starts, so later
                // checks in this process read the new value.
                Repository.getDeviceType().setCustomizationStatus(newStatus);
                context.startService(itService);
            }
        }
    }

    /**
     * Keeps the first status reported for each app id and drops later ones. Example: an app
     * reported installed and later swept with GENERIC_ERROR on cancel keeps its installed status.
     */
    private void addToListAppStatus(Application app, int status) {
        Logger.log("ApkInstallationActivity::addToListAppStatus->"+status);
        ApplicationStatus appStatus;
        appStatus = new ApplicationStatus(app.getId(), status);
        if (!isInAppStatusList(appStatus)) {
            listAppStatus.add(appStatus);
            Logger.log("ApkInstallationActivity.ApkAsyncTask::addToListAppStatus->listAppStatus.add()");
        }
    }

    /**
     * Linear scan that matches on id only, not on status.
     */
    protected boolean isInAppStatusList(ApplicationStatus appStatus) {
        for (int i = 0; i < listAppStatus.size(); i++) {
            if (appStatus.getId() == listAppStatus.get(i).getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when no mandatory B2B app failed to install or was cancelled, and at least one selected
     * app did not fail to install. Example: 3 selected with 2 optional install failures gives
     * true; 3 of 3 failing gives false. Download and update failures are not counted.
     */
    protected boolean installationWasSuccessful(){
        return !existsB2BMandatoryAppNotInstalled() &&
                (selectedApps.size() > appsInstallationFailedList.size());//not all of the selected failed to install
    }

    /**
     * Checks only the install-failed and download-cancelled lists; download or update failures of
     * mandatory apps are not considered.
     */
    protected boolean existsB2BMandatoryAppNotInstalled(){
        for (int i = 0; i < appsInstallationFailedList.size(); i++){
            Application b2bApp = appsInstallationFailedList.get(i);
            if ((b2bApp.getType() == Application.AppType.B2B.ordinal()) && (b2bApp.isMandatory())){
                return true;
            }
        }

        for (int i = 0; i < appsDonwloadCancelledList.size(); i++) {
            Application b2bApp = appsDonwloadCancelledList.get(i);
            if ((b2bApp.getType() == Application.AppType.B2B.ordinal()) && (b2bApp.isMandatory())){
                return true;
            }
        }

        return false;
    }

    /**
     * True if any selected app has type B2B. This gates status reporting in sendStatusServer and
     * isCompleted in onConnectionFaillure.
     */
    protected boolean existsB2BAppInSelectedApps(){
        for (int i = 0; i < selectedApps.size(); i++) {
            Application selectedApp = selectedApps.get(i);
            if (selectedApp.getType() == Application.AppType.B2B.ordinal()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateStatus(final int id, final Application app) {

        // Work is posted to the UI thread before it touches views. The id is a string resource
        // formatted with the app name.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The status is saved and shown only while the fragment is visible. The cancel
                    // button is disabled during the installing message and enabled for any other
                    // message.
                    if (isVisible()) {
                        retainedInstance.setStatusId(id);
                        retainedInstance.setStatusAppName(app.getName());

                        txtInstallationStatus.setText(getString(id, app.getName()));
                        if (id == R.string.txt_installing_application) {
                            btnCancel.setEnabled(false);
                        } else {
                            btnCancel.setEnabled(true);
                        }
                    }

                }
            });
        }
    }

	/**
	 * Back behaves exactly like the cancel button.
	 */
	@Override
	public void onBackPressed() {
		canceledByUser = true;
		btnCancel.setEnabled(false);
		apkAsync.cancel(true);
	}

    /**
     * The last status message: a string resource id (0 when none) and the app name used as its
     * format argument. Only the enclosing fragment can reach its private accessors.
     */
    public static class RetainedInstance {
    	private int statusId;
    	private String statusAppName;

		private int getStatusId() {
			return this.statusId;
		}

		private void setStatusId(int statusId) {
			this.statusId = statusId;
		}

		private String getStatusAppName() {
			return statusAppName;
		}

		private void setStatusAppName(String statusAppName) {
			this.statusAppName = statusAppName;
		}
    }

}
