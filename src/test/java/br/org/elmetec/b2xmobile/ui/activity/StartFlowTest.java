/*
 * Covers the screens a B2B device reaches before the terms: the permission gate when a permission
 * is denied, the welcome screen, About, leaving the welcome, and the error screen when the server
 * is down. driver() starts the server and builds a driver that denies only the listed permissions.
 * Each test launches and follows the screens, checking activities, started intents, notifications,
 * alarms and the statuses the server receives.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.stub.CustomizationServer;

/** The launch gate, the start flow, the welcome screen, About and the error screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

	@AfterClass
	public static void stopServer() {
		AppDriver.stopServer();
	}

	/**
	 * With no arguments no permission is denied, so the launch passes the gate.
	 */
	private AppDriver driver(String... denied) throws Exception {
		AppDriver.server(AppDriver.DATA_FILE);
		return new AppDriver().identity(AppDriver.B2B_IMEI, "STUB-B2B", "R58M00000").grantAllBut(denied);
	}

	@Test
	public void gateWaitsForThePermissionsGrantedInSettings() throws Exception {
		AppDriver driver = driver(Manifest.permission.READ_PHONE_STATE);
		Activity gate = driver.launch();

		assertTrue(gate instanceof CheckPermissionActivity);
		assertEquals(View.VISIBLE, gate.findViewById(R.id.tv_permission_message).getVisibility());
		driver.click("Settings");
		// The Settings button starts the application-details settings intent, recorded as the
		// driver's last external intent.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, driver.external.get(driver.external.size() - 1).getAction());

		// Once every permission is granted, returning to the gate lets it go on to the welcome
		// screen.
		driver.grantAllBut();
		driver.comeBack();
		assertTrue(driver.current() instanceof InitialScreenActivity);
	}

	@Test
	public void gateCloses() throws Exception {
		AppDriver driver = driver(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		driver.launch();
		driver.click("Close");

		// A null current activity means Close left nothing open.
		assertNull(driver.current());
	}

	@Test
	public void b2bDeviceIsWelcomedAndNextOpensTheTerms() throws Exception {
		AppDriver driver = driver();
		Activity welcome = driver.launch();

		assertTrue(welcome instanceof InitialScreenActivity);
		driver.click("Next");
		assertTrue(driver.current() instanceof SamsungDisclaimerActivity);
	}

	@Test
	public void leavingTheWelcomeAsksThenNotifiesReportsAndArmsTheTimer() throws Exception {
		CustomizationServer server = AppDriver.server(AppDriver.DATA_FILE);
		// The count is taken before the launch, so get(sent) reads the first status this test
		// causes, whatever earlier tests sent to the same server.
		int sent = server.getReceivedStatus().size();
		AppDriver driver = driver();
		driver.launch();
		// Later shows the wizard message, and back followed by OK leaves the app. That must leave
		// one notification, a reported status of 3 and a scheduled alarm.
		driver.click("Later");
		assertTrue(driver.screenText().contains(RuntimeEnvironment.getApplication().getString(R.string.txt_access_myapps_wizard)));
		driver.back();
		driver.click("OK");

		Context context = RuntimeEnvironment.getApplication();
		assertNull(driver.current());
		assertEquals(1, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertTrue(server.getReceivedStatus().get(sent).toString().contains("\"status\":3"));
		assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);
	}

	@Test
	public void helpOpensAboutWithTheVersion() throws Exception {
		AppDriver driver = driver();
		driver.launch();
		// The help item in the action bar opens AboutActivity, and its OK button returns to the
		// welcome screen.
		driver.menu(R.id.actionbar_help);

		assertTrue(driver.current() instanceof AboutActivity);
		assertTrue(driver.screenText().contains("version 1.0"));
		driver.click("OK");
		assertTrue(driver.current() instanceof InitialScreenActivity);
	}

	@Test
	public void serverDownShowsTheErrorScreenThatFinishCloses() throws Exception {
		AppDriver driver = driver();
		// Stopped after the driver is built, so the launch cannot reach the server and shows
		// err_access_server.
		AppDriver.stopServer();
		driver.launch();

		assertTrue(driver.current() instanceof MessageErrorActivity);
		assertTrue(driver.screenText().contains(RuntimeEnvironment.getApplication().getString(R.string.err_access_server)));
		// Finish asks for confirmation, and OK then closes every activity.
		driver.click("Finish");
		driver.click("OK");
		assertNull(driver.current());
	}
}
