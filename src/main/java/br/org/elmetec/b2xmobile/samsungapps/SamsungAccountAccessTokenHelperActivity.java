package br.org.elmetec.b2xmobile.samsungapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import br.org.elmetec.b2xmobile.model.CrmRegister;
import br.org.elmetec.b2xmobile.samsungapps.tasks.VerifyExistingAccessTokenResultListener;
import br.org.elmetec.b2xmobile.samsungapps.tasks.VerifyExistingAccessTokenTask;
import br.org.elmetec.b2xmobile.samsungapps.util.SamsungAccountSharedPreferencesHelper;
import br.org.elmetec.b2xmobile.samsungapps.util.Util;
import br.org.elmetec.b2xmobile.service.SendCrmStatusService;
import br.org.elmetec.b2xmobile.util.Logger;

import java.text.ParseException;
import java.util.Date;

/**
 * Gets an account access token, with no layout of its own, and answers its caller:
 * RESULT_OK with "access_token", "api_server_url" and "user_id", or another code, possibly with
 * "error_message". No error message (cancel, upgrade asked) lets the caller check for an update of
 * the account app.
 *
 * A stored token is reused only while it has not expired (Util.isExpired) and the web service
 * still accepts it; otherwise a new one is asked from the account app and stored, and the account
 * is registered with the CRM (SendCrmStatusService).
 */
public class SamsungAccountAccessTokenHelperActivity extends Activity implements VerifyExistingAccessTokenResultListener
{
	// The outside account app and the action that asks it for a token
	public static final String ACCOUNT_APP_PACKAGE = "com.osp.app.signin";
	public static final String ACTION_REQUEST_ACCESS_TOKEN = ACCOUNT_APP_PACKAGE + ".REQUEST_ACCESS_TOKEN";

	// Extras sent to the account app
	public static final String EXTRA_CLIENT_ID = "client_id";
	public static final String EXTRA_CLIENT_SECRET = "client_secret";

	// Extras of the account app's answer; the first three and the error also form this activity's result
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String EXTRA_API_SERVER_URL = "api_server_url";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_EMAIL_ID = "email_id";
	public static final String EXTRA_SERVER_URL = "server_url";
	public static final String EXTRA_ERROR_MESSAGE = SamsungAccountControllerActivity.ERROR_MESSAGE;

	private static final int REQUEST_CODE_ACCOUNT_APP = 1;
	private static final String STATE_WAITING_ACCOUNT_APP = "waiting_account_app";

	private VerifyExistingAccessTokenTask verifyTask;
	private boolean waitingAccountApp;
	private boolean retainingTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
		{
			waitingAccountApp = savedInstanceState.getBoolean(STATE_WAITING_ACCOUNT_APP);
		}

		// A verification running before a configuration change goes on with this instance.
		verifyTask = (VerifyExistingAccessTokenTask) getLastNonConfigurationInstance();
		if (verifyTask != null)
		{
			verifyTask.restoreContext(this, this);
		}
		else if (!waitingAccountApp)
		{
			start();
		}
	}

	private void start()
	{
		String accessToken = SamsungAccountSharedPreferencesHelper.getSharedPreferenceAccessToken(this);

		if (accessToken != null && !Util.isExpired(getLastRequestedDate()))
		{
			// The task shows R.string.txt_validating_access_token while it checks.
			verifyTask = new VerifyExistingAccessTokenTask(this, SamsungAccountControllerActivity.CLIENT_SECRET, accessToken,
					SamsungAccountSharedPreferencesHelper.getSharedPreferenceApiServerUrl(this),
					SamsungAccountSharedPreferencesHelper.getSharedPreferenceUserId(this), this);
			verifyTask.execute();
		}
		else
		{
			requestNewAccessToken();
		}
	}

	/**
	 * Null (counts as expired) when nothing is stored or the text does not parse.
	 */
	private Date getLastRequestedDate()
	{
		String lastRequested = SamsungAccountSharedPreferencesHelper.getSharedPreferenceLastRequestedDate(this);
		Date date = null;
		if (lastRequested != null)
		{
			try
			{
				date = Util.initSimpleDateFormat().parse(lastRequested);
			}
			catch (ParseException e)
			{
				Logger.error(e);
			}
		}
		return date;
	}

	public void gotValidAccessToken()
	{
		verifyTask = null;
		Logger.log("SamsungAccountAccessTokenHelper::stored access token is valid");
		finishWithToken(SamsungAccountSharedPreferencesHelper.getSharedPreferenceAccessToken(this),
				SamsungAccountSharedPreferencesHelper.getSharedPreferenceApiServerUrl(this),
				SamsungAccountSharedPreferencesHelper.getSharedPreferenceUserId(this));
	}

	public void gotInvalidAccessToken()
	{
		verifyTask = null;
		Logger.log("SamsungAccountAccessTokenHelper::stored access token is invalid");
		requestNewAccessToken();
	}

	private void requestNewAccessToken()
	{
		Intent intent = new Intent(ACTION_REQUEST_ACCESS_TOKEN);
		intent.setPackage(ACCOUNT_APP_PACKAGE);
		intent.putExtra(EXTRA_CLIENT_ID, SamsungAccountControllerActivity.CLIENT_ID);
		intent.putExtra(EXTRA_CLIENT_SECRET, SamsungAccountControllerActivity.CLIENT_SECRET);
		try
		{
			startActivityForResult(intent, REQUEST_CODE_ACCOUNT_APP);
			waitingAccountApp = true;
		}
		catch (ActivityNotFoundException e)
		{
			Logger.error(e);
			finishWithError(SamsungAccountControllerActivity.RESULT_FAILED, "Account app not available");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_ACCOUNT_APP)
		{
			return;
		}
		waitingAccountApp = false;

		String accessToken = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
		String errorMessage = data != null ? data.getStringExtra(EXTRA_ERROR_MESSAGE) : null;
		Logger.log(String.format("SamsungAccountAccessTokenHelper::onActivityResult resultCode = %s / hasToken = %s / error = %s",
				resultCode, accessToken != null, errorMessage));

		if (resultCode == RESULT_OK && accessToken != null)
		{
			String apiServerUrl = data.getStringExtra(EXTRA_API_SERVER_URL);
			String userId = data.getStringExtra(EXTRA_USER_ID);
			// Now is the request date the expiry counts from.
			SamsungAccountSharedPreferencesHelper.storeSharedPreferences(this, accessToken, apiServerUrl, new Date(), userId,
					data.getStringExtra(EXTRA_EMAIL_ID), data.getStringExtra(EXTRA_SERVER_URL));
			// The signed-in account goes to the CRM; the service sends it if the user takes the newsletter.
			CrmRegister crm = new CrmRegister(this);
			crm.setEmail(SamsungAccountSharedPreferencesHelper.getSharedPreferenceEmailId(this));
			startService(new Intent(this, SendCrmStatusService.class).putExtra(SendCrmStatusService.CRM_STATUS, crm));
			finishWithToken(accessToken, apiServerUrl, userId);
		}
		else if (resultCode == RESULT_OK)
		{
			finishWithError(SamsungAccountControllerActivity.RESULT_FAILED, errorMessage != null ? errorMessage : "No access token received");
		}
		else if (resultCode == RESULT_CANCELED || resultCode == SamsungAccountControllerActivity.RESULT_UPGRADE)
		{
			// Passed on as sent, so without a message the caller checks for an update.
			finishWithError(resultCode, errorMessage);
		}
		else
		{
			finishWithError(resultCode, errorMessage != null ? errorMessage : "Account app error " + resultCode);
		}
	}

	private void finishWithToken(String accessToken, String apiServerUrl, String userId)
	{
		Intent result = new Intent();
		result.putExtra(EXTRA_ACCESS_TOKEN, accessToken);
		result.putExtra(EXTRA_API_SERVER_URL, apiServerUrl);
		result.putExtra(EXTRA_USER_ID, userId);
		setResult(RESULT_OK, result);
		finish();
	}

	private void finishWithError(int resultCode, String errorMessage)
	{
		Intent result = new Intent();
		if (errorMessage != null)
		{
			result.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		}
		setResult(resultCode, result);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_WAITING_ACCOUNT_APP, waitingAccountApp);
	}

	@Override
	@SuppressWarnings("deprecation")
	public Object onRetainNonConfigurationInstance()
	{
		// Detach the running task (and its dialog) so the next instance can take it over.
		if (verifyTask != null)
		{
			verifyTask.invalidateContext();
			retainingTask = true;
		}
		return verifyTask;
	}

	@Override
	protected void onDestroy()
	{
		if (verifyTask != null && !retainingTask)
		{
			verifyTask.invalidateContext();
			verifyTask.cancel(true);
			verifyTask = null;
		}
		super.onDestroy();
	}
}
