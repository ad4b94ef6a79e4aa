/*
 * Step that sends the user to the app list or to an error screen, based on the loaded device type
 * and connectivity. execute makes itself current, opens the chosen screen and finishes the caller
 * when it is an activity; update always returns the empty step.
 */
package br.org.elmetec.b2xmobile.ui.activity.state;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.UserApplicationListActivity;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Repository;
import br.org.elmetec.b2xmobile.util.Utils;

public class ShowAppListState implements ActivityState {
	
	private static final ShowAppListState instance = new ShowAppListState();
	
	private ShowAppListState() {}
	
	public static ShowAppListState getInstance() {
		return instance;
	}
	
	@Override
	public void execute(MachineState machine, Context context) {
		if (context == null) {
			throw new IllegalArgumentException("error context cannot be null");
		}
		
		machine.setState(this);
		
		startActivity(context);
		finishContext(context);
	}
	
	@Override
	public ActivityState update(MachineState machine, Context context, Object... args) {
		return EmptyState.getInstance();
	}		
	
	private void startActivity(Context context) {
		
		DeviceType deviceType = Repository.getDeviceType();
		
		// Without a connection the server error is shown. With one, the no-customization error
		// goes to a registered device without customization, to a device failing the
		// partner-or-B2C and customization check, and to a non-B2B, B2C device with no stored
		// categories; only the rest open the app list.
		if (Utils.hasInternetConnection(context)) {
			
			if (deviceType.isRegisteredDeviceAndHasNoCustomization()) {
				UiUtils.callErrorActivity(context , R.string.txt_no_device_customization, false);      
			} else if ((!Repository.isNotPartnerDevice(context) || deviceType.isB2C()) && deviceType.hasCustomization()) {
				if (!deviceType.isB2B() && deviceType.isB2C() && Repository.getCategories(context).isEmpty()) {
			    	UiUtils.callErrorActivity(context, R.string.txt_no_device_customization, false);		
				} else {
					Intent gotoUserAppsIntent = new Intent(context, UserApplicationListActivity.class);
		            gotoUserAppsIntent.putExtra(UiUtils.EXTRA_IGNORE_UPDATES, false);
		            
		            // CLEAR_TOP removes activities above an existing app list instance instead of
		            // stacking another.
		            gotoUserAppsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		context.startActivity(gotoUserAppsIntent);
				}
				
				
			} else {
				// The third argument is true only when no update is pending.
				UiUtils.callErrorActivity(context , R.string.txt_no_device_customization,	!B2XPreferences.hasUpdate(context));
			}
			
			
		} else {
			UiUtils.callErrorActivity(context, R.string.err_access_server);
			finishContext(context);
		}
	}
	
	/**
	 * True when the disclaimer bit is set and, for a B2B device, the partner terms bit as well;
	 * for example, a B2C device with only the disclaimer accepted gives true.
	 */
	public boolean canExecute(Context context) {
		int state = new B2XPreferences(context).getState();
		
		DeviceType deviceType = Repository.getDeviceType();
		
		boolean hasPartnerAccepted = B2XPreferences.hasState(state, B2XPreferences.PARTNER_TOU_ACCEPTED);
		
		boolean hasSamsungAccepted = B2XPreferences.hasState(state, B2XPreferences.SAMSUNG_DISCLAIMER_ACCEPTED);
				
		return hasSamsungAccepted && (!deviceType.isB2B() 
										|| (deviceType.isB2B() && hasPartnerAccepted));
	}
	
	private void finishContext(Context context) {
		if (context != null && context instanceof Activity) {
			((Activity)context).finish();
		}
	}
}
