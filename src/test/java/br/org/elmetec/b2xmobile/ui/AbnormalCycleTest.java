package br.org.elmetec.b2xmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.enterprise.EnterpriseDeviceManager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.stub.CustomizationServer;
import br.org.elmetec.b2xmobile.ui.activity.InitialScreenActivity;

/** A screen created again while still on the backtrack stack restarts the app. */
@RunWith(RobolectricTestRunner.class)
public class AbnormalCycleTest {

	@AfterClass
	public static void stopServer() {
		AppDriver.stopServer();
	}

	@Test
	public void aScreenLeftUndestroyedRestartsTheAppFromTheLauncherScreen() throws Exception {
		CustomizationServer server = AppDriver.server(AppDriver.DATA_FILE);
		device().launch();
		int starts = deviceRequests(server);

		// The process ended with the welcome screen never destroyed; the user opens the app again.
		AppDriver driver = device();
		driver.launch();

		assertTrue(driver.screenText(), driver.current() instanceof InitialScreenActivity);
		assertEquals(starts + 2, deviceRequests(server));
	}

	private AppDriver device() throws Exception {
		return new AppDriver().identity(AppDriver.B2B_IMEI, "STUB-B2B", "R58M00000").grantAllBut()
				.enterprise(new EnterpriseDeviceManager());
	}

	/** Each pass through CheckPermissionActivity and MainActivity asks the server for the device. */
	private static int deviceRequests(CustomizationServer server) {
		int count = 0;
		for (String request : server.getRequests()) {
			if (request.startsWith("GET /service/device?")) {
				count++;
			}
		}
		return count;
	}
}
