/*
 * Detects an activity being created again while an earlier instance's identifier is still recorded
 * in a persisted preference string. In that case it wipes the record and relaunches the app in a
 * fresh task starting at CheckPermissionActivity. The owning activity must forward its own
 * onCreate and onDestroy to this object. Registration appends the activity's canonical class name
 * to the string, and unregistration removes it again.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import android.content.Intent;

import br.org.elmetec.b2xmobile.util.B2XPreferences;

/**
 * Keeps track of the created activities in a backtrack stack. When an activity is created again
 * while it is still registered there, the stack is cleared and the application is restarted.
 */
public class AbnormalCycleDecorator
{
	/**
	 * The activity whose lifecycle is mirrored; it also serves as the Context for the preferences
	 * and for starting the restart intent.
	 */
	private BasicActvity basicActvity;


	public AbnormalCycleDecorator(BasicActvity basicActvity)
	{
		this.basicActvity = basicActvity;
	}


	public void onCreate()
	{
		restartOrRegister();
	}


	public void onDestroy()
	{
		unregister();
	}


	private String getActivityIdentifier()
	{
		// getCanonicalName returns null for anonymous or local classes, and callers then neither
		// register nor unregister.
		return basicActvity.getClass().getCanonicalName();
	}


	private void restartOrRegister()
	{
		B2XPreferences preferences = new B2XPreferences(basicActvity);
		String activityIdentifier = getActivityIdentifier();

		if (activityIdentifier != null)
		{
			// A name still present means the earlier instance was never unregistered through
			// onDestroy; the whole record is dropped before restarting, so the relaunched
			// activities begin from an empty record.
			if (preferences.isOnBacktrackStack(activityIdentifier))
			{
				clearBacktrackStack(preferences);
				restart();
			}
			else
			{
				register(preferences, activityIdentifier);
			}
		}
	}


	private void register(B2XPreferences preferences, String activityIdentifier)
	{
		String backtrackStack = preferences.getBacktrackStack();
		// Names are concatenated with no separator, e.g. "a.B" followed by "a.C" is stored as
		// "a.Ba.C".
		backtrackStack = backtrackStack + activityIdentifier;

		preferences.setBacktrackStack(backtrackStack);
	}


	private void clearBacktrackStack(B2XPreferences preferences)
	{
		preferences.clearBacktrackStack();
	}


	private void restart()
	{
		Intent intent = new Intent(basicActvity, CheckPermissionActivity.class);
		// NEW_TASK together with CLEAR_TASK discards the current task's activities, so
		// CheckPermissionActivity becomes the root of the new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		basicActvity.finish();
		basicActvity.startActivity(intent);
	}


	private void unregister()
	{
		B2XPreferences preferences = new B2XPreferences(basicActvity);
		String activityIdentifier = getActivityIdentifier();
		String backtrackStack = preferences.getBacktrackStack();


		if (activityIdentifier != null)
		{
			// String.replace removes every occurrence of the name; e.g. "a.Ba.C" minus "a.B"
			// leaves "a.C".
			backtrackStack = backtrackStack.replace(activityIdentifier, "");
			preferences.setBacktrackStack(backtrackStack);
		}
	}

}
