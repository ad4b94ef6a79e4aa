/*
 * Checks a stored access token with the web service on a worker thread while a non-cancelable
 * progress dialog is shown, then reports valid or invalid to a listener. The context and listener
 * can be swapped while the task runs: invalidateContext drops the listener and dialog, and
 * restoreContext attaches new ones and shows a fresh dialog. Those two methods and onPostExecute
 * are synchronized on the task.
 */
package br.org.elmetec.b2xmobile.samsungapps.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.samsungapps.SamsungAccountControllerActivity;
import br.org.elmetec.b2xmobile.samsungapps.webservice.WebServiceHelper;

public class VerifyExistingAccessTokenTask extends AsyncTask<Void, Void, Boolean>
{
	private ProgressDialog dialog;
	private Context context;
	private String clientSecret;
	private String accessToken;
	private String apiServerUrl;
	private String userId;
	private VerifyExistingAccessTokenResultListener listener;
	
	public VerifyExistingAccessTokenTask(Context context, String clientSecret, String accessToken, String apiServerUrl, String userId, VerifyExistingAccessTokenResultListener listener)
	{
		this.context = context;
		this.clientSecret = clientSecret;
		this.accessToken = accessToken;
		this.apiServerUrl = apiServerUrl;
		this.userId = userId;
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		showDialog();
	}

	private void showDialog()
	{
		// The themed wrapper gives the dialog a light Holo dialog style whatever the context's own
		// theme is.
		dialog = new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth));
		dialog.setCancelable(false);
		dialog.setMessage(context.getString(R.string.txt_validating_access_token));
		dialog.show();
	}
	
	@Override
	protected Boolean doInBackground(Void... params)
	{		
		return WebServiceHelper.verifyAccessToken(clientSecret, SamsungAccountControllerActivity.CLIENT_ID, accessToken, apiServerUrl, userId);
	}
	
	@Override
	synchronized protected void onPostExecute(Boolean result)
	{
		// dialog is null after invalidateContext, so it is checked before dismissing.
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();		
		
		if(listener != null)
		{
			// A null result counts as invalid; with no listener attached, the outcome is dropped.
			if(result != null && result)
				listener.gotValidAccessToken();
			else
				listener.gotInvalidAccessToken();					
		}									
	}
	
	synchronized public void restoreContext(Context context, VerifyExistingAccessTokenResultListener listener)
	{
		this.context = context;
		this.listener = listener;
		showDialog();
	}
	
	synchronized public void invalidateContext()
	{
		listener = null;
		
		// Expects a dialog to exist, so call this only after onPreExecute or restoreContext and
		// not twice in a row.
		dialog.dismiss();
		dialog = null;
	}
}
