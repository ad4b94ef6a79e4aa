/*
 * On each start it resets the optional-update and update-notification preferences and makes a
 * one-time migration of the saved wizard state, then starts MachineState. The migration runs only
 * while stateFix is still DEFAULT_STATE_FIX and a device type exists. A B2C-only device at state 1
 * moves to 76, and a B2B device at state 2 moves to 220, each then marked CURRENT_STATE_FIX. Any
 * other case leaves the fix unset, so the check runs again on the next start.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.ui.activity.state.MachineState;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Repository;

/**
 * Main Activity.
 * 
 */
public class MainActivity extends BasicActvity {

	private static final int CURRENT_STATE_FIX = 1;

	@Override
	protected void onStart() {
		super.onStart();

		B2XPreferences.setOptionalUpdateShowed(false, this);
		
		final B2XPreferences prefs = new B2XPreferences(this);
		int oldState = prefs.getStateFix();
		DeviceType deviceType = Repository.getDeviceType();

		B2XPreferences.setHasUpdateNotification(this, false);

		// Migrate stored states once, depending on the device type.
		if (oldState == B2XPreferences.DEFAULT_STATE_FIX && deviceType != null) {

			if (prefs.getState() == 1 && deviceType.isB2C() && !deviceType.isB2B()) {

				prefs.setState(76);
				prefs.setStateFix(CURRENT_STATE_FIX);

			} else if (prefs.getState() == 2 && deviceType.isB2B()) {
				prefs.setState(220);
				prefs.setStateFix(CURRENT_STATE_FIX);

			}

		}

		MachineState.getInstance().start(this);
	}

}
