/*
 * Follows the app's start after boot. The boot and connectivity broadcasts lead to an alarm for
 * ApplicationManagerService, and a later alarm runs StartApplicationService. The tests check which
 * screen opens, the enabled state of the launcher activity, the order of the server requests, and
 * the mandatory-update path after a launch that found no server. connect() asserts that each
 * connectivity broadcast is followed by exactly one ApplicationManagerService alarm.
 */
package br.org.elmetec.b2xmobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.stub.CustomizationServer;
import br.org.elmetec.b2xmobile.ui.activity.CheckPermissionActivity;
import br.org.elmetec.b2xmobile.ui.activity.InitialScreenActivity;
import br.org.elmetec.b2xmobile.ui.activity.MessageErrorActivity;
import br.org.elmetec.b2xmobile.ui.activity.SoftwareUpdateAvailableActivity;
import br.org.elmetec.b2xmobile.util.B2XPreferences;

/**
 * After boot, a connection change schedules ApplicationManagerService, which fetches the
 * device and hides or shows the launcher; StartApplicationService then opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAfterBootTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private CustomizationServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.server(AppDriver.DATA_FILE);
	}

	@AfterClass
	public static void stopServer() {
		AppDriver.stopServer();
	}

	@Test
	public void bootThenConnectionOpensTheAppOnceSetupHasFinished() throws Exception {
		AppDriver driver = device(AppDriver.B2B_IMEI, "STUB-B2B").setupFinished();
		// The request count is taken before boot, so the sublist checked below holds only this
		// boot's requests.
		int requests = server.getRequests().size();

		bootAndConnect(driver);
		// fireAlarms returns how many alarms for the service it fired. The wait ends once one
		// StartApplicationService alarm has fired.
		assertTrue(driver.await(() -> driver.fireAlarms(StartApplicationService.class) == 1));

		assertTrue(driver.screenText(), driver.current() instanceof InitialScreenActivity);
		// The launcher is CheckPermissionActivity, and it stays enabled for this customized
		// device.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, launcherState());
		String sent = server.getRequests().subList(requests, server.getRequests().size()).toString();
		// The requests must come in the order device, applications, device. The .* parts allow
		// other requests in between.
		assertTrue(sent, sent.matches(".*GET /service/device\\?.*GET /service/applications\\?.*GET /service/device\\?.*"));
	}

	@Test
	public void untilSetupHasFinishedTheStartIsOnlyRetried() throws Exception {
		AppDriver driver = device(AppDriver.B2B_IMEI, "STUB-B2B");

		bootAndConnect(driver);
		assertTrue(driver.await(() -> driver.fireAlarms(StartApplicationService.class) == 1));

		// Before setup has finished, no screen opens and a new StartApplicationService alarm is
		// set, so one more alarm fires.
		assertNull(driver.current());
		assertEquals(1, driver.fireAlarms(StartApplicationService.class));
	}

	@Test
	public void aDeviceWithoutCustomizationHidesTheLauncher() throws Exception {
		// An IMEI and model for which the server holds no customization.
		AppDriver driver = device("351234567890999", "STUB-UNKNOWN");

		bootAndConnect(driver);

		// The wait allows for the service's request to finish before the launcher is disabled.
		assertTrue(driver.await(() -> launcherState() == PackageManager.COMPONENT_ENABLED_STATE_DISABLED));
		assertFalse(B2XPreferences.isApplicationEnabled(app));
	}

	@Test
	public void aMandatoryUpdateFoundAfterBootFinishesTheOpenScreens() throws Exception {
		AppDriver driver = device("351234567890300", "STUB-MANDATORY");
		// Past the welcome screen on an earlier run.
		new B2XPreferences(app).setState(B2XPreferences.INITIAL_SCREEN_ACCEPTED);
		driver.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With the server stopped, the launch ends on MessageErrorActivity.
		AppDriver.stopServer();
		final Activity error = driver.launch();
		assertTrue(driver.screenText(), error instanceof MessageErrorActivity);
		// The server is back before the connection broadcast, so the service's fetch now finds the
		// mandatory update.
		AppDriver.server(AppDriver.DATA_FILE);

		connect(driver);
		// The error screen must finish by itself. settle then lets SoftwareUpdateAvailableActivity
		// start.
		assertTrue(driver.await(() -> error.isFinishing()));
		driver.settle();

		assertTrue(driver.screenText(), driver.current() instanceof SoftwareUpdateAvailableActivity);
		assertTrue(B2XPreferences.hasUpdate(app));
	}

	private AppDriver device(String imei, String model) throws Exception {
		return new AppDriver().identity(imei, model, "R58M00002").grantAllBut().enterprise(new EnterpriseDeviceManager());
	}

	private int launcherState() {
		// The launcher's state is the enabled setting of the CheckPermissionActivity component.
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, CheckPermissionActivity.class));
	}

	/** The system's boot and connection broadcasts, then the service's alarm. */
	private void bootAndConnect(AppDriver driver) {
		driver.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		connect(driver);
	}

	private void connect(AppDriver driver) {
		driver.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Each connectivity broadcast must schedule exactly one ApplicationManagerService alarm,
		// and fireAlarms runs it.
		assertEquals(1, driver.fireAlarms(ApplicationManagerService.class));
	}
}
