/*
 * Sends a pending CRM registration to the server and keeps retrying until a send succeeds. Each
 * start first cancels the retry alarm. It then takes the register from the intent extra, saving it
 * to crm_status.json and raising the pending flag in shared preferences, or reloads it from that
 * file when there is no extra. Delivery runs on a worker thread through RequestManager. Success
 * clears the flag; failure or no connection sets a one-shot alarm that restarts the service ten
 * minutes later with no extras, so the retry works from the saved file and flag.
 */
package br.org.elmetec.b2xmobile.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import br.org.elmetec.b2xmobile.model.CrmRegister;
import br.org.elmetec.b2xmobile.network.Metadata;
import br.org.elmetec.b2xmobile.network.RequestManager;
import br.org.elmetec.b2xmobile.network.Response;
import br.org.elmetec.b2xmobile.samsungapps.SamsungAccountControllerActivity;
import br.org.elmetec.b2xmobile.samsungapps.util.SamsungAccountSharedPreferencesHelper;
import br.org.elmetec.b2xmobile.samsungapps.webservice.WebServiceHelper;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

public class SendCrmStatusService extends Service {
	private static final String CRM_FILENAME = "crm_status.json";
	public static final String CRM_STATUS = "crm_register";
	public static final String PREF_NAME = "last_crm_status_prefs";
	public static final String PREF_KEY = "last_crm_status";
	public static final String PREF_HAS_STATUS_TO_SEND = "has_crm_status_to_send";
	/**
	 * Retry delay in milliseconds: 10 * 60 * 1000 = 600000, ten minutes.
	 */
	private static final long INTERVAL = 10 * 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Cancelling first drops any queued retry, so a manual start and an alarm do not both
		// send; each failure branch below sets a fresh alarm.
		scheduleService(false);
		Logger.log("SendCrmStatusService::onStartCommand");
		// A sticky restart can deliver a null intent; the alarm is re-armed only when the flag
		// says something is still unsent.
		if (intent == null) {
			Logger.log("Intent null, aborting...");
			if (hasStatusToSend())
				scheduleService(true);
			stopSelf();
			return super.onStartCommand(null, flags, startId);
		}

		CrmRegister crmStatusToSend = (CrmRegister) intent
				.getSerializableExtra(CRM_STATUS);

		Logger.log("crmStatusToSend:" + (new Gson()).toJson(crmStatusToSend));

		CrmRegister crmStatus = null;
		// No extra means a retry or plain restart, so the last saved register is used; a new extra
		// is written to disk and flagged before any network work, so it survives a failed send.
		if (crmStatusToSend == null) {
			crmStatus = getCrmStatus();
		} else {
			crmStatus = crmStatusToSend;
			setCrmStatus(crmStatus);
			setStatusToSend(true);
		}

		Logger.log("hasCrmStatusToSend? " + hasStatusToSend() + " status:"
				+ (new Gson()).toJson(crmStatus));

		// The flag defaults to true when never written, so a first run with no extra and no saved
		// file stops here on the null status.
		if (!hasStatusToSend() || crmStatus == null) {
			Logger.log("No Crm status to send, aborting...");
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		if (!Utils.hasInternetConnection(this)) {
			scheduleService(true);
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		final CrmRegister crmRegisterToSend = crmStatus;
		Logger.log("SendCrmStatusService::onStartCommand->CRM STATUS: "
				+ (new Gson()).toJson(crmStatus));
		// The blocking send runs off the main thread; the outcome is recorded before stopSelf is
		// called.
		new Thread() {
			@Override
			public void run() {
				if (sendCrmStatus(crmRegisterToSend)) {
					setCrmStatus(crmRegisterToSend);
					setStatusToSend(false);
					Logger.log("SendCrmStatusService::onStartCommand->CRM Status sent");
				} else {
					Logger.log("SendCrmStatusService::onStartCommand->Erro");
					setStatusToSend(true);
					scheduleService(true);
				}
				stopSelf();
			}
		}.start();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * TypeToken's constructor is protected, so a subclass is needed before a token for CrmRegister
	 * can be created.
	 */
	@SuppressWarnings("serial")
	private class TypeTokenHolder<T> extends TypeToken<T> {
	}

	/**
	 * Returns the register parsed from crm_status.json in the files directory, or null when the
	 * directory or file is missing or the JSON parses to null.
	 */
	private CrmRegister getCrmStatus() {
		Logger.log("SendCrmStatusService::getCrmStatus-->Loading Crm status...");
		Gson gson = new Gson();
		// Anonymous subclass so the generic argument is captured at runtime
		TypeTokenHolder<CrmRegister> token = new TypeTokenHolder<CrmRegister>() {};
		Type type = token.getType();

		CrmRegister crm = null;
		File dirFile = getFilesDir();
		if (dirFile.exists()) {
			File file = new File(getFilesDir(), CRM_FILENAME);
			if (file.exists()) {
				StringBuilder str = UiUtils.getTextFileContent(file, "UTF-8");
				Logger.log(str.toString());
				crm = gson.fromJson(str.toString(), type);
				if (crm != null) {
					Logger.log("SendCrmStatusService::getStatus-->DONE");
					return crm;
				}
			}
		}

		Logger.log("SendCrmStatusService::getCrmStatus-->FAIL");
		return null;
	}

	/**
	 * Overwrites crm_status.json with the register as JSON, creating the directory and file if
	 * needed; failures are only logged, so callers cannot tell whether the write happened.
	 */
	private void setCrmStatus(CrmRegister crmRegister) {
		Gson gson = new Gson();
		String content = gson.toJson(crmRegister);
		File dirFile = getFilesDir();
		boolean result = true;
		if (!dirFile.exists()) {
			result = dirFile.mkdirs();
		}

		if (result) {
			Logger.log("SendCrmStatusService::setCrmStatus-->Saving Crm status...");
			File file = new File(getFilesDir(), CRM_FILENAME);

			FileOutputStream fos = null;
			try {
				if (!file.exists()) {
					result = file.createNewFile();
				}

				if (!result) {
					Logger.log("SendCrmStatusService::setStatus-->ERRO");
					return;
				}

				// Opened without append, so the stream truncates the file and the old register is
				// replaced.
				fos = new FileOutputStream(file);
				fos.write(content.getBytes(Charset.defaultCharset()));
				fos.close();
				Logger.log("SendCrmStatusService::setStatus-->DONE");
			} catch (IOException e) {
				Logger.log("SendCrmStatusService::setStatus-->ERRO");
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						Logger.error(e);
					}
				}
			}
		}
	}

	/**
	 * The explicit, extra-free intent and request code 0 give the same PendingIntent on every
	 * call, so cancel removes an alarm an earlier call set and set replaces it; RTC_WAKEUP fires
	 * at wall-clock time even while the device sleeps.
	 */
	private void scheduleService(boolean shedule) {
		Intent i = new Intent(this, getClass());
		Logger.log("SendCrmStatusService::scheduleService->"
				+ (shedule ? "Scheduling" : "Canceling") + " execution");
		
		long RETRY_TIME = System.currentTimeMillis() + INTERVAL;
		PendingIntent pit = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (shedule) {
			alarm.set(AlarmManager.RTC_WAKEUP, RETRY_TIME, pit);
		} else {
			alarm.cancel(pit);
		}
		Logger.log("SendCrmStatusService::scheduleService->DONE");
	}

	/**
	 * Returns true only for code 200. The code starts at 500, so a thrown error, a null response
	 * or missing metadata all count as failure. When the newsletter check returns false, nothing
	 * is sent and 200 is assumed, which clears the pending flag.
	 */
	private boolean sendCrmStatus(CrmRegister crmRegister) {
		RequestManager rm = new RequestManager(getApplicationContext());
		int resultCode = 500;

		try {
			
			boolean canSendCRM = WebServiceHelper.smsIsReceiveNewsletterEnabled(getApplicationContext(), SamsungAccountControllerActivity.CLIENT_ID, SamsungAccountSharedPreferencesHelper.getSharedPreferenceAccessToken(getApplicationContext()), SamsungAccountSharedPreferencesHelper.getSharedPreferenceApiServerUrl(getApplicationContext()), SamsungAccountSharedPreferencesHelper.getSharedPreferenceUserId(getApplicationContext()));
			if(canSendCRM){
				Response<String> response = rm.sendCrmRegister(crmRegister);
				Metadata meta = null;
				if (response != null)
					meta = response.getMeta();
	
				if (meta != null)
					resultCode = meta.getCode();
			}else{
				resultCode = 200;
			}
			
		} catch (Throwable e) {
			Logger.error(e);
		}

		Logger.log("SendCrmStatusService::sendCrmStatus->ResultCode: "
				+ resultCode);
		return resultCode == 200;
	}

	/**
	 * A missing key reads as true, so a status counts as pending until a send succeeds or is
	 * skipped.
	 */
	private boolean hasStatusToSend() {
		SharedPreferences pref = getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		return pref.getBoolean(PREF_HAS_STATUS_TO_SEND, true);
	}

	private void setStatusToSend(boolean status) {
		SharedPreferences pref = getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_HAS_STATUS_TO_SEND, status);
		editor.commit();
	}
}
