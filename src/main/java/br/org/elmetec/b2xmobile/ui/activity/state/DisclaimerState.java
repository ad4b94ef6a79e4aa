/*
 * Disclaimer step of the flow driven by MachineState. execute makes itself current and, with a
 * connection, opens the disclaimer activity, otherwise the error screen; either way the caller is
 * finished when it is an activity. update applies a term to the stored state word, reports the
 * result to the server for B2B devices, and returns the app list step once all terms are accepted,
 * or the empty step otherwise.
 */
package br.org.elmetec.b2xmobile.ui.activity.state;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.service.SendStatusService;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.SamsungDisclaimerActivity;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Repository;
import br.org.elmetec.b2xmobile.util.Utils;

public class DisclaimerState implements ActivityState {
	
	private static final DisclaimerState instance = new DisclaimerState();
	
	/**
	 * Saved by execute for the helpers that open activities; as a singleton field it keeps the
	 * last context passed in.
	 */
	protected Context context = null;
	
	private DisclaimerState() {}

	public static DisclaimerState getInstance() {
		return instance;
	}
	
	@Override
	public void execute(MachineState machine, Context context) {
		if (context == null) {
			throw new IllegalArgumentException("error context cannot be null");
		}
		
		this.context = context;
		
		machine.setState(this);
		
		if (Utils.hasInternetConnection(context)) {
			startActivity();
		} else {
			callConnectionError();
		}		
	}
	
	@Override
	public ActivityState update(MachineState machine, Context context, Object... args) {
		int state = new B2XPreferences(context).getState();
		
		// When the first argument is an Integer it is a term bit, and a positive value is added to
		// the stored state.
		if (args.length > 0 && args[0] instanceof Integer) {
			Integer term = ((Integer)args[0]);
			
			if (term > 0) {
				state = B2XPreferences.addState(state, term);
			} else {
				state = B2XPreferences.removeState(state, term);
			}
				
		}	
		
		new B2XPreferences(context).setState(state);
		
		return nextStateFrom(context, state);
	}
	
	private void callConnectionError() {
		UiUtils.callErrorActivity(context, R.string.err_access_server);
		finishContext(context);		
	}
	
	private void startActivity() {
		Intent intent = new Intent();
		if (context!=null){
	        intent.setClass(context, SamsungDisclaimerActivity.class);
	        context.startActivity(intent);
	        finishContext(context);
		}
        
	}	
	
	private ActivityState nextStateFrom(Context context, int state) {
		ActivityState nextState;
		
		sendStateToServer(context, state);
		
		if (B2XPreferences.hasAllTermsAccepted(context)) {
			nextState = ShowAppListState.getInstance();
		} else {
			nextState = EmptyState.getInstance();
		}
		
		return nextState;
	}
	
	
	/**
	 * For a B2B device with all terms accepted it reports either not-partner or incomplete
	 * configuration; with only the disclaimer accepted it reports a skip. Without a device type
	 * nothing is sent.
	 */
	private void sendStateToServer(Context context, int state) {			
		
		DeviceType deviceType = Repository.getDeviceType();
		
		boolean hasSamsungAccepted = B2XPreferences.hasState(state, B2XPreferences.SAMSUNG_DISCLAIMER_ACCEPTED);
		boolean notPartnerDevice = B2XPreferences.hasState(state, B2XPreferences.NOT_PARTNER_DEVICE);
		
		if (deviceType != null) {
			if (deviceType.isB2B() && B2XPreferences.hasAllTermsAccepted(context)) {
				
					if (notPartnerDevice) {
						Utils.sendStatusToServer(context, SendStatusService.NOT_USING_PARTNER_DEVICE);
					} else {
						Utils.sendStatusToServer(context, SendStatusService.CONFIG_INCOMPLETE);
					}
					
			} else if (deviceType.isB2B() && hasSamsungAccepted) {	
			
				Utils.sendStatusToServer(context, SendStatusService.SKIP);
			}
		}
		
		
	}		
	
	private void finishContext(Context context) {
		if (context != null && context instanceof Activity) {
			((Activity)context).finish();
		}
	}
}
