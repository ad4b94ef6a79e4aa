/*
 * Step that does nothing: execute is empty and update returns this same shared instance.
 */
package br.org.elmetec.b2xmobile.ui.activity.state;

import android.content.Context;

public final class EmptyState implements ActivityState {

	private static final ActivityState instance = new EmptyState();
	
	public static ActivityState getInstance() {
		return instance;
	}

	@Override
	public void execute(MachineState machie, Context context) {

	}

	@Override
	public ActivityState update(MachineState machie, Context context, Object... args) {
		return this;
	}

}
