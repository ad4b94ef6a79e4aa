/*
 * Contract for flow steps: execute performs a step and update returns the next one.
 */
package br.org.elmetec.b2xmobile.ui.activity.state;

import android.content.Context;

public interface ActivityState {
	public static final String KEY = "state";
	
	public void execute(MachineState machie, Context context);
	
	public ActivityState update(MachineState machine, Context context, Object... args);
}
