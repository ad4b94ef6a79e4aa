/*
 * Base FragmentActivity that registers two broadcast receivers in onCreate and unregisters them in
 * onDestroy: one for update checks and one static receiver for storage, SIM card and airplane-mode
 * events. onCreate also starts the abnormal-cycle decorator, handles GCM registration and sending
 * the id for B2B devices, and sets the action bar title font. onResume checks permissions again
 * and cancels the abnormal-cycle timer and notification. A mandatory update finishes the activity
 * after clearing the sendSkip and startTimerOrShowNotification flags that subclasses read.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.B2XApp;
import br.org.elmetec.b2xmobile.gcm.GCMUtilities;
import br.org.elmetec.b2xmobile.model.DeviceInfo;
import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.permissions_util.CheckPermission;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.util.MemoryBroadcastReceiver;
import br.org.elmetec.b2xmobile.util.Repository;
import br.org.elmetec.b2xmobile.util.Utils;

public class BasicActvity extends FragmentActivity {

	/**
	 * Created once per process and shared by every instance; each activity registers and
	 * unregisters it with its own context.
	 */
	private static volatile MemoryBroadcastReceiver memoryBroadcastReceiver;

	/**
	 * Both flags start true and are set false only by SoftwareUpdateReceiver when a mandatory
	 * update is found.
	 */
	protected boolean sendSkip = true;
	protected boolean startTimerOrShowNotification = true;

	private SoftwareUpdateReceiver softwareUpdateReceiver;
	private AbnormalCycleDecorator abnormalCycleDecorator;

	/**
	 * Replaced in onCreate by the repository value, which may be null, so getDeviceType can return
	 * null.
	 */
	protected DeviceType deviceType = new DeviceType();

	/** The intent filter for the memory broadcast receiver. */
	IntentFilter filter;


	@Override
	protected void onCreate(Bundle savedInstance) {


		softwareUpdateReceiver = new SoftwareUpdateReceiver();
		// Registered before super.onCreate, as are the memory receiver and the decorator.
		registerReceiver(softwareUpdateReceiver, new IntentFilter(Utils.UPDATE_CHECK_ACTION));

		if (memoryBroadcastReceiver == null) {
			memoryBroadcastReceiver = new MemoryBroadcastReceiver();
		}

		filter = new IntentFilter();

		/* Registers receiver for the broadcast Intent. */
		filter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
		filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
		filter.addAction(UiUtils.EXTRA_SIM_CARD_AND_AIRPLANE_MODE_STATE);
		registerReceiver(memoryBroadcastReceiver, filter);

		this.abnormalCycleDecorator = new AbnormalCycleDecorator(this);
		this.abnormalCycleDecorator.onCreate();

		UiUtils.adjustOrientation(this);
		super.onCreate(savedInstance);

		// Inicializa var static config com os valores do arquivo
		// properties
		GCMUtilities.getGCMSenderIdOnProperties(this);

		DeviceInfo deviceInfo = DeviceInfo.getInstance(this);

		deviceType = Repository.getDeviceType();

		// B2B devices register with GCM now, or flag a registration retry for later when offline.
		if (deviceType != null && deviceType.isB2B()) {

			if (Utils.hasInternetConnection(this)) {
				GCMUtilities.registerGCM(this);
			} else {
				GCMUtilities.setRetryRegisterWhenHasInternetConnection(true);
			}
		}

		// The GCM id is sent again only when one exists and a retry was requested; offline, the
		// retry flag stays set.
		if (deviceInfo.getGcmId() != null && GCMUtilities.isRetrySendGCMId()) {

			if (Utils.hasInternetConnection(this)) {
				GCMUtilities.sendDeviceGCMId(this, deviceInfo);
			} else {
				GCMUtilities.setRetrySendGCMId(true);
			}
		}

		// get the action bar title view
		int layoutId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		// Looks up the platform's action bar title view by resource name; it can be absent, hence
		// the null check.
		TextView actionBarTitle = (TextView) findViewById(layoutId);
		// load font from assets folder
		Typeface fontType = UiUtils.getAvailableTypefaces(this).get("Roboto-Bold.ttf");
		// set the font
		if (actionBarTitle != null) {
			actionBarTitle.setTypeface(fontType);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {

		Utils.unregisterReceiver(this, softwareUpdateReceiver);
		if (memoryBroadcastReceiver != null) {
			Utils.unregisterReceiver(this, memoryBroadcastReceiver);
		}

		if (this.abnormalCycleDecorator != null) {
			this.abnormalCycleDecorator.onDestroy();
		}

		// Clear repository if requested
		if (B2XApp.getInstance().isClearRepository()) {
			// The flag is reset before the repository is cleared, so only one destroyed activity
			// handles each request.
			B2XApp.getInstance().setClearRepository(false);
			Repository.clearRepository();
		}
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckPermission.getInstance().verifyAndSetPermissions(this, true);
		// cancel the timer and the
		// notification set by the abnormal cycle
		Utils.cancelTimerAndNotification(this);
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public boolean getSendSkip() {
		return sendSkip;
	}

	public boolean getStartTimerOrShowNotification() {
		return startTimerOrShowNotification;
	}

	/**
	 * Unchecked cast: a wrong target type throws ClassCastException in the caller at the
	 * assignment.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getViewById(int id) {
		return (T)findViewById(id);
	}

	/**
	 * Acts only when UPDATE_MANDATORY_FOUND is present and true; it compares simple class names so
	 * SoftwareUpdateAvailableActivity itself keeps running.
	 */
	class SoftwareUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras() != null && intent.getExtras().containsKey(Utils.UPDATE_MANDATORY_FOUND) && intent.getExtras().getBoolean(Utils.UPDATE_MANDATORY_FOUND)) {

				// Do not set for the SoftwareUpdateAvailableActivity
				if (!BasicActvity.this.getClass().getSimpleName().equals(SoftwareUpdateAvailableActivity.class.getSimpleName())) {
					sendSkip = false;
					startTimerOrShowNotification = false;
					// Flags are cleared before finishing so code that reads them during shutdown
					// does not send skip or start the timer.
					finish();
				}
			}
		}
	}
}
