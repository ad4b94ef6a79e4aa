/*
 * First step of the flow: loads device data in the background, then decides where the user goes.
 * execute starts DeviceDataAsyncTask with this as listener. deviceLoaded shows the error screen,
 * or clears partner term bits for an uncustomized device and starts the update check. With no
 * update or an optional one, the next step runs: welcome on a first run, the app list when all
 * terms are accepted, else the disclaimer. The caller is finished after the check starts.
 */
package br.org.elmetec.b2xmobile.ui.activity.state;

import android.app.Activity;
import android.content.Context;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.DeviceInfo;
import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.asynctask.DeviceDataAsyncTask;
import br.org.elmetec.b2xmobile.ui.asynctask.OnDeviceLoadedListener;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.OnUpdateListener;
import br.org.elmetec.b2xmobile.util.Repository;
import br.org.elmetec.b2xmobile.util.Utils;

public class MainState implements ActivityState, OnDeviceLoadedListener {
	/**
	 * Customization status value meaning the device has none yet.
	 */
	private static final int NOT_CUSTOMIZED = 0;

	private static final MainState instance = new MainState();
	
	/**
	 * Saved by execute because deviceLoaded receives no context; the singleton keeps the last one.
	 */
	private Context context;
	
	private MainState() {}
	
	public static MainState getInstance() {
		return instance;
	}
	
	@Override
	public void execute(MachineState machie, Context context) {
		this.context = context;
		new DeviceDataAsyncTask(context, this).execute(DeviceInfo.getInstance(context));		
	}

	@Override
	public void deviceLoaded(boolean error) {
		// A missing context is handled the same as a load error.
		if (context != null && !error) {
			tryResetCustomizationStatus();
			executeState();
		} else {
			callConnectionError();
		}
	}
	
	@Override
	public ActivityState update(MachineState machie, Context context, Object... args) {
		return EmptyState.getInstance();
	}
	
	private void executeState() {
		DeviceType deviceType = Repository.getDeviceType();
		B2XPreferences prefs = new B2XPreferences(context);
		
		int state = prefs.getState();
		// First run when the state word still holds its default or no device type was loaded. Both
		// flags are captured before the update check so the callbacks use these values.
		final boolean isFirstTime = state == B2XPreferences.DEFAULT_STATE || deviceType == null;
		final boolean hasAllAccept = B2XPreferences.hasAllTermsAccepted(context);

		Utils.checkUpdatesAndStartApplication(context, new OnUpdateListener() {
			
			@Override
			public void onHasNotUpdate() {
				showMainState(isFirstTime, hasAllAccept);
			}
			
			@Override
			public void onHasUpdate(boolean isMandatory) {
				// With a mandatory update this callback runs no next step.
				if (!isMandatory) {
					showMainState(isFirstTime, hasAllAccept);
				}
			}
		});
		
		finishContext(context);
	}
	
	private void showMainState(boolean isFirstTime, boolean hasAllAccepted) {
		nextState(context, isFirstTime, hasAllAccepted).execute(MachineState.getInstance(), context);
	}
	
	private void tryResetCustomizationStatus() {
		DeviceType deviceType = Repository.getDeviceType();
		B2XPreferences prefs = new B2XPreferences(context);
		
		if (deviceType != null && deviceType.getCustomizationStatus() == NOT_CUSTOMIZED) {
			int state = prefs.getState();
			state = B2XPreferences.removeState(state, B2XPreferences.PARTNER_TOU_ACCEPTED);	
	    	state = B2XPreferences.removeState(state, B2XPreferences.NOT_PARTNER_DEVICE);			    	
	    	state = B2XPreferences.removeState(state, B2XPreferences.PARTNER_TOU_CHECKED);
	    	state = B2XPreferences.removeState(state, B2XPreferences.NO_PARTNER_TOU_CHECKED);
	    	prefs.setState(state);
		}
	}
	
	/**
	 * Example: a first run gives WelcomeState whatever hasAllAccept is; otherwise true gives
	 * ShowAppListState and false gives DisclaimerState.
	 */
	private ActivityState nextState(Context context, boolean isFirstTime, boolean hasAllAccept) {
		ActivityState nextState;
		
		if (isFirstTime) {
			nextState = WelcomeState.getInstance();
		} else {
			if (hasAllAccept) {
				nextState = ShowAppListState.getInstance();
			} else {
				nextState = DisclaimerState.getInstance();
			}
		}
		
		return nextState;
	}
	
	private void finishContext(Context context) {
		if (context != null && context instanceof Activity) {
			((Activity)context).finish();
		}
	}
	
	private void callConnectionError() {
		UiUtils.callErrorActivity(context, R.string.err_access_server);
		finishContext(context);		
	}
}
