/*
 * Drives Samsung Account sign-in. On creation it checks the installed Samsung Apps version and
 * then either finishes or launches SamsungAccountAccessTokenHelperActivity for a result. A
 * successful result stores the access token, API server URL and user id in fields. A failed result
 * with no error message starts a background check for a Samsung Apps update; if one happened, the
 * stored version is refreshed and the helper is launched again. currentSamsungAppsVersion is
 * shared between onCreate and that check, so it must be captured before the first launch.
 */
package br.org.elmetec.b2xmobile.samsungapps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.samsungapps.util.SamsungAccountSharedPreferencesHelper;
import br.org.elmetec.b2xmobile.samsungapps.util.Util;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.util.Logger;

import java.util.StringTokenizer;

public class SamsungAccountControllerActivity extends Activity
{

    // Intent request code constants                  
    private static final int REQUEST_CODE_ACCESS_TOKEN = 1;

    /**
     * Intent extra key read by verifyUpdateOrError; any non-null value under it ends the flow
     * without the update check.
     */
    public static final String ERROR_MESSAGE = "error_message";

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    // Error code constants
    public static final int RESULT_FAILED = 1;
    /**
     * Together with RESULT_FAILED, these codes start at 1, so they never equal Activity.RESULT_OK
     * (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_SIM_NOT_READY = 2;
    public static final int RESULT_NETWORK_ERROR = 3;
    public static final int RESULT_INVALID_CLIENT_ID = 4;
    public static final int RESULT_INCORRECT_CLIENT_SECRET = 5;
    public static final int RESULT_INVALID_CONTRYCODE = 6;
    public static final int RESULT_UPGRADE = 10;

    // Access token information
    private String mAccessToken;
    /**
     * Set only from a successful helper result; a later failed attempt leaves the previous values
     * in place.
     */
    private String mApiServerUrl;
    private String mUserId;

    /**
     * Version seen before the helper runs; verifyUpdateOrError compares against it to detect that
     * Samsung Apps changed in the meantime, then replaces it.
     */
    private String currentSamsungAppsVersion = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        currentSamsungAppsVersion = Util.getSamsungAppsVersion(this);

        // An incompatible or unparsable version finishes the activity before any layout is set or
        // helper is launched.
        if (!isDeviceCompatible(Util.getSamsungAppsVersion(this)))
        {
            finish();
        }
        else
        {
            setContentView(R.layout.samsung_account_controller);
            callSamsungAppsAuthentication();
        }
    }

    private void callSamsungAppsAuthentication()
    {
        // Each call starts a new helper round trip, whose result arrives in onActivityResult under
        // REQUEST_CODE_ACCESS_TOKEN.
        Intent intent = new Intent(this, SamsungAccountAccessTokenHelperActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ACCESS_TOKEN);
    }

    private void verifyUpdateOrError(Intent data)
    {
        String errorMessage = null;

        // A null result intent counts as having no error message and leads to the update check.
        if (data != null)
        {
            errorMessage = data.getStringExtra(ERROR_MESSAGE);
        }

        // If an error message was sent to us, don't continue the SamsungApps authentication
        if (errorMessage != null)
        {
            onFailSamsungAccountLogin("Samsung Account login failed");
            return;
        }
        else
        {
            new AsyncTask<Void, Void, Boolean>()
            {
                private ProgressDialog dialog;
                private Context context = SamsungAccountControllerActivity.this;

                
                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                    dialog = ProgressDialog.show(context, context.getString(R.string.txt_title_wait), context.getString(R.string.txt_please_wait));

                    // Non-cancelable and with the menu key blocked, so the user cannot leave the
                    // spinner while the check runs off the UI thread.
                    dialog.setCancelable(false);
                    dialog.setOnKeyListener(UiUtils.avoidMenuKey());
                }
                
                @Override
                protected Boolean doInBackground(Void... params)
                {
                    // Runs on a worker thread and compares the installed Samsung Apps with the
                    // version captured before the failed attempt.
                    boolean updated = Util.verifySamsungAppsUpdated(context, currentSamsungAppsVersion);
                    return updated;
                }

                @Override
                protected void onPostExecute(Boolean updated)
                {
                    super.onPostExecute(null);
                    UiUtils.closeDialog(dialog);

                    if (updated)
                    {
                        // Refreshed before relaunching, so the next check compares against the
                        // version now installed.
                        currentSamsungAppsVersion = Util.getSamsungAppsVersion(context);
                        // Samsung Apps successfully updated. Redo Samsung Account login.
                        callSamsungAppsAuthentication();
                    }
                    else
                    {
                        // Samsung Apps not updated. Stop Samsung Account login.
                        onFailSamsungAccountLogin(context.getString(R.string.txt_samsung_apps_login_canceled));
                    }
                    
                }

                
            }.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log("onActivityResult::" + String.format("resultCode = %s / hasExtras = %s", resultCode, (data != null && data.getExtras() != null && !data.getExtras().isEmpty())));

        // Stays empty unless a token was received, so the toast and log below show the server URL
        // and user id only on success.
        String finalLog = "";
        switch (requestCode)
        {
            case REQUEST_CODE_ACCESS_TOKEN:
                // Success needs RESULT_OK plus a non-empty extras bundle; a cancel, a custom error
                // code or an empty bundle all go to verifyUpdateOrError.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null && !data.getExtras().isEmpty())
                {
                    // A missing key leaves the matching field null; nothing here checks for that.
                    mAccessToken = data.getExtras().getString(SamsungAccountAccessTokenHelperActivity.EXTRA_ACCESS_TOKEN);
                    mApiServerUrl = data.getExtras().getString(SamsungAccountAccessTokenHelperActivity.EXTRA_API_SERVER_URL);
                    mUserId = data.getExtras().getString(SamsungAccountAccessTokenHelperActivity.EXTRA_USER_ID);

                    finalLog = String.format("APIServerURL = %s / UserId = %s", mApiServerUrl, mUserId);

                }
                else
                {
                    verifyUpdateOrError(data);
                }

                break;

            default:
                break;
        }

        Toast.makeText(this, finalLog, Toast.LENGTH_LONG).show();

        Logger.log("SamsungAccountController::onActivityResult" + finalLog);
    }

    private void onFailSamsungAccountLogin(String errorMessage)
    {
    }

    public void onLoginClicked(View v)
    {
        callSamsungAppsAuthentication();
    }

    public void onLogoutClicked(View v)
    {
        // Same cleanup as SamsungAccountSignoutBroadcastReceiver; the in-memory token fields keep
        // their values.
        SamsungAccountSharedPreferencesHelper.cleanSharedPreferences(this);
        Toast.makeText(this, "Logged out", Toast.LENGTH_LONG).show();

        Logger.log("SamsungAccountController::onActivityResultLogged out");
    }
    

    /**
     * Valid versions: >= 1.3.41
     * */
    protected boolean isDeviceCompatible(String samsungAccountVersion)
    {
        // Stays false unless the parsed version reaches the threshold; a parse error also leaves
        // it false.
        boolean compatible = false;

        if (samsungAccountVersion != null)
        {
            Logger.log("Checking compatibility with the Samsung Account version: " + samsungAccountVersion);
            try
            {
                long major = 0, minor = 0, patch = 0;

                StringTokenizer tokenizer = new StringTokenizer(samsungAccountVersion, ".");

                if (tokenizer.hasMoreTokens())
                {
                    major = Long.parseLong(tokenizer.nextToken());
                }

                if (tokenizer.hasMoreTokens())
                {
                    minor = Long.parseLong(tokenizer.nextToken());
                }

                if (tokenizer.hasMoreTokens())
                {
                    patch = Long.parseLong(tokenizer.nextToken());
                }

                // Compared part by part: "2.0.0" passes on major, "1.4.0" passes on minor, and
                // "1.3.40" fails on patch.
                if (major > 1)
                {
                    compatible = true;
                }
                else if (major == 1)
                {
                    if (minor > 3)
                    {
                        compatible = true;
                    }
                    else if (minor == 3)
                    {
                        if (patch >= 41)
                        {
                            compatible = true;
                        }
                    }
                }

            }
            catch (NumberFormatException ex)
            {
                // A non-numeric part such as "1.3.beta" ends up here and the version is treated as
                // incompatible.
                Logger.error(ex);
            }
        }

        if (compatible)
        {
            Logger.log("The Samsung Account version is compatible: " + samsungAccountVersion);
        }
        else
        {
            Logger.log("The Samsung Account version is not compatible: " + samsungAccountVersion);
        }

        return compatible;
    }
}
