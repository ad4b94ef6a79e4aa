/*
 * Single shared state machine for the start-up flow. start always restarts at MainState; update
 * asks the current step for its successor and runs it. Steps that should become current call
 * setState themselves. Its methods are synchronized on the single instance.
 */
package br.org.elmetec.b2xmobile.ui.activity.state;

import android.content.Context;

public class MachineState {

	private static final MachineState instance = new MachineState();
	
	private int activityStopState = -1;	
	private ActivityState state = MainState.getInstance();
	
	private MachineState() {}
	
	public static MachineState getInstance() {
		return instance;
	}
	
	public synchronized void start(Context context) {
		state = MainState.getInstance();
		state.execute(this, context);
	}
	
	public synchronized void update(Context context, Object... args) {
		ActivityState state = this.state.update(this, context, args); 
		state.execute(this, context);
	}
	
	protected synchronized void setState(ActivityState state) {
		this.state = state;
	}

	public int getActivityStopState() {
		return activityStopState;
	}

	public void setActivityStopState(int activityStopState) {
		this.activityStopState = activityStopState;
	}
	
}
