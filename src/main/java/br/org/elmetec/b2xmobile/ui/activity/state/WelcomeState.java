/*
 * Welcome step: execute makes itself current and opens the initial screen without finishing the
 * caller. update overwrites the stored state word with the initial-screen-accepted value, clears
 * the update-installed flag and moves on to the disclaimer step.
 */
package br.org.elmetec.b2xmobile.ui.activity.state;

import android.content.Context;
import android.content.Intent;

import br.org.elmetec.b2xmobile.ui.activity.InitialScreenActivity;
import br.org.elmetec.b2xmobile.util.B2XPreferences;

public class WelcomeState implements ActivityState {
	
	private static final WelcomeState instance = new WelcomeState();
	
	private WelcomeState() {}
	
	public static WelcomeState getInstance() {
		return instance;
	}
	
	@Override
	public void execute(MachineState machine, Context context) {
		if (context == null) {
			throw new IllegalArgumentException("error context cannot be null");
		}
		
		machine.setState(this);
		
		startActivity(context);	
	}

	@Override
	public ActivityState update(MachineState machine, Context context, Object... args) {
		// setState replaces the whole word, so any term bits set earlier are dropped.
		new B2XPreferences(context).setState(B2XPreferences.INITIAL_SCREEN_ACCEPTED);
		B2XPreferences.setUpdateInstalled(context, false);
		return DisclaimerState.getInstance();
	}
	
	private void startActivity(Context context) {
		Intent intent = new Intent();
        intent.setClass(context, InitialScreenActivity.class);
        
        context.startActivity(intent);
	}

}
