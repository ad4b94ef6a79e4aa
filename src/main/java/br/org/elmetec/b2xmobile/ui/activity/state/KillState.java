/*
 * Step that shows the apps wizard quit dialog through UiUtils when given a context; update keeps
 * returning this same shared instance.
 */
package br.org.elmetec.b2xmobile.ui.activity.state;

import android.content.Context;

import br.org.elmetec.b2xmobile.ui.UiUtils;

public class KillState implements ActivityState {
	
	private static final ActivityState instance = new KillState();
	
	public static ActivityState getInstance() {
		return instance;
	}

	@Override
	public void execute(MachineState machie, Context context) {
		if (context != null) {
			UiUtils.dialogQuitMyAppsWizard(context);
		}		
	}

	@Override
	public ActivityState update(MachineState machie, Context context, Object... args) {
		return this;
	}
	
		
}
