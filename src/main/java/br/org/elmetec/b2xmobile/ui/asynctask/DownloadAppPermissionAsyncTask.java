/*
 * Fills in download details and permissions for the applications whose ids were passed in, using
 * the Samsung apps web service, so they can be reviewed before install. Behind a progress dialog,
 * it reads device and account data and logs in once. It then asks for download info per app,
 * retrying the login up to five times for each app whose info is still missing. Apps with no info
 * are still returned, just not filled in. The listener receives the list, plus a flag telling
 * whether any app had at least one permission.
 */
package br.org.elmetec.b2xmobile.ui.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.model.DeviceInfo;
import br.org.elmetec.b2xmobile.samsungapps.util.SamsungAccountSharedPreferencesHelper;
import br.org.elmetec.b2xmobile.samsungapps.webservice.WebServiceHelper;
import br.org.elmetec.b2xmobile.samsungapps.webservice.models.SmsAppsDownloadInfo;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Repository;

import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class DownloadAppPermissionAsyncTask extends AsyncTask<Void, Void, List<Application>> {

    private static final String API_SAMSUNGOSP_COM = "api.samsungosp.com";
    private static final String CN_API_SAMSUNGOSP_COM = "cn-api.samsungosp.com";
    private static final int MAX_LOGIN_ATTEMPTS = 5;

    private Context context;
    private OnAppPermissionsDownloaded listener;
    private ProgressDialog loadingDialog;
    /**
     * Written only in doInBackground and read in onPostExecute. It becomes true when any single
     * permission token is added, across all apps.
     */
    private boolean hasPermissions;
    private long[] samsungAppIds;

    public DownloadAppPermissionAsyncTask(Context context, long[] samsungAppIds, OnAppPermissionsDownloaded listener) {
        this.context = context;
        this.listener = listener;
        // The ids are copied, so later changes to the caller's array do not affect the task.
        this.samsungAppIds = Arrays.copyOf(samsungAppIds, samsungAppIds.length);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        loadingDialog = ProgressDialog.show(context, context.getString(R.string.txt_title_wait),
                context.getString(R.string.txt_please_wait));

        loadingDialog.setOnKeyListener(UiUtils.avoidMenuKey());

    }

    @Override
    protected List<Application> doInBackground(Void... params) {
        List<Application> applications = Repository.getApplicationsByIds(samsungAppIds);
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

        String mcc = deviceInfo.getMCC();
        String mnc = deviceInfo.getMNC();
        String csc = deviceInfo.getCSC();
        String deviceModel = deviceInfo.getModelDevice();
        String deviceId = deviceInfo.getFirstId(context);

        String accessToken = SamsungAccountSharedPreferencesHelper.getSharedPreferenceAccessToken(context);
        String userId = SamsungAccountSharedPreferencesHelper.getSharedPreferenceUserId(context);
        String apiServer = SamsungAccountSharedPreferencesHelper.getSharedPreferenceApiServerUrl(context);
        // A stored server URL wins; the access token only decides the host when none is stored.
        String apiServerUrl = resolveApiServerURL(apiServer, accessToken);
        boolean loggedIn = WebServiceHelper.smsAppsLogin(context, accessToken, apiServerUrl, mcc, mnc, csc, deviceModel,
                userId);

        for (Application application : applications) {
            String appId = application.getAppId();

            SmsAppsDownloadInfo appInfo = null;

            if (loggedIn) {
                appInfo = WebServiceHelper.smsAppsDownloadInfo(context, deviceId, appId, userId, mcc, mnc, csc,
                        deviceModel, accessToken);
            }

            // Reached both when the first login failed and when a logged-in request returned
            // nothing, so an app can cost up to six info requests.
            if (appInfo == null) {
                appInfo = retryLogin(context, apiServerUrl, deviceId, appId, userId, mcc, mnc, csc, deviceModel,
                        accessToken);
            }

            if (appInfo != null) {

                application.setUrl(appInfo.getDownloadUri());
                application.setVersion(appInfo.getVersionName());
                application.setSize(appInfo.getContentSize());
                // Marked as downloadable over 3G, which lets DownloadAndInstallAsyncTask fetch it
                // without Wi-Fi.
                application.setDownloadBy3G(true);

                String permissions = appInfo.getPermissions();
                addApplicationPermission(application, permissions);
            }
        }

        return applications;
    }

    private void addApplicationPermission(Application application, String permissions) {
        // StringTokenizer treats each '|' as a delimiter and skips empty tokens, so "A||B" gives
        // the tokens "A" and "B". An empty string adds nothing and leaves hasPermissions
        // unchanged.
        StringTokenizer st = new StringTokenizer(permissions, "||");
        while (st.hasMoreTokens()) {
            hasPermissions = true;
            application.addPermission(st.nextToken());
        }

    }

    private SmsAppsDownloadInfo retryLogin(Context context, String apiServerUrl, String deviceId, String appId,
            String userId, String mcc, String mnc, String csc, String deviceModel, String accessToken) {

        Logger.log("Retry login!");

        int attempt = 0;
        SmsAppsDownloadInfo appInfo = null;
        // Stops at the first non-null info or after five attempts. Every attempt, including a
        // successful one, is followed by a 100 ms pause, and an interrupt during the pause is
        // ignored.
        while ((attempt < MAX_LOGIN_ATTEMPTS) && (appInfo == null)) {
            Logger.log("Retry login attempt: " + (attempt + 1));
            if (WebServiceHelper.smsAppsLogin(context, accessToken, apiServerUrl, mcc, mnc, csc, deviceModel, userId)) {
                appInfo = WebServiceHelper.smsAppsDownloadInfo(context, deviceId, appId, userId, mcc, mnc, csc,
                        deviceModel, accessToken);
            }
            attempt++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }

        return appInfo;
    }

    // Picks the API server from the access token's first letter when none is stored
    protected String resolveApiServerURL(String originalApiServerUrl, String accessToken) {
        String resolvedApiServerUrl = originalApiServerUrl;
        if (accessToken != null && (originalApiServerUrl == null || originalApiServerUrl.isEmpty())) {
            // For example, a token starting with "b" selects the global host and one starting with
            // "E" selects the China host. Any other first letter leaves the stored null or empty
            // value unchanged.
            if (Pattern.matches("^[abcABC].*", accessToken)) {
                resolvedApiServerUrl = API_SAMSUNGOSP_COM;
            } else if (Pattern.matches("^[defDEF].*", accessToken)) {
                resolvedApiServerUrl = CN_API_SAMSUNGOSP_COM;
            }
        }
        return resolvedApiServerUrl;
    }

    @Override
    protected void onPostExecute(List<Application> result) {
        super.onPostExecute(result);

        // The listener runs before the dialog is closed, and hasPermissions is false when no app
        // yielded any permission token.
        listener.permissionsDownloaded(result, hasPermissions);

        UiUtils.closeDialog(loadingDialog);

    }

}
