/*
 * Drives three receivers through the broadcasts the system would send, and checks what each one
 * leaves behind: a redrawn notification, changed update flags in B2XPreferences, or a removed
 * account token. Each test builds its device through AppDriver. The local server is started before
 * every test and stopped once after the class.
 */
package br.org.elmetec.b2xmobile.broadcast_receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.samsungapps.util.SamsungAccountSharedPreferencesHelper;
import br.org.elmetec.b2xmobile.util.B2XPreferences;

/** The receivers the manifest declares, each started by its system broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/**
	 * The Robolectric application. The receivers write to it, and the notification manager and
	 * preference helpers are read from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The returned server is not kept, because no test here reads its requests.
		AppDriver.server(AppDriver.DATA_FILE);
	}

	@AfterClass
	public static void stopServer() {
		AppDriver.stopServer();
	}

	@Test
	public void aLocaleChangeRedrawsTheSetupNotification() throws Exception {
		AppDriver driver = device("STUB-B2C");
		driver.launch();
		driver.click("Later");
		// The dialog is dismissed only if one appeared after Later, so the test can go on either
		// way.
		if (driver.dialog() != null) {
			driver.click("OK");
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The setup notification is posted under id 1. Its reference is kept so the later check
		// can tell a newly posted notification from the same object.
		Notification shown = shadowOf(manager).getNotification(1);
		assertNotNull(shown);

		driver.broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));

		// A different object under the same id shows that the receiver posted the notification
		// again.
		assertNotSame(shown, shadowOf(manager).getNotification(1));
		assertNotNull(shadowOf(manager).getNotification(1));
	}

	@Test
	public void aReplacedPackageRecordsTheInstalledUpdate() throws Exception {
		device("STUB-UPDATE").launch();
		// The launch must first record a waiting update, so the checks below can only pass through
		// the receiver.
		assertTrue(B2XPreferences.hasUpdate(app));

		// A driver without any device identity set is enough, because only the broadcast is sent.
		new AppDriver().broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

		assertFalse(B2XPreferences.hasUpdate(app));
		assertTrue(B2XPreferences.isUpdateInstalled(app));
	}

	@Test
	public void signingOutOfTheAccountForgetsItsToken() throws Exception {
		// A full set of account values is stored first, so the sign-out has a token to remove.
		SamsungAccountSharedPreferencesHelper.storeSharedPreferences(app, "token", "api.example", new java.util.Date(),
				"user", "user@example.com", "store.example");

		new AppDriver().broadcast(new Intent("com.osp.app.signin.SIGNOUT"));

		assertNull(SamsungAccountSharedPreferencesHelper.getSharedPreferenceAccessToken(app));
	}

	private AppDriver device(String model) throws Exception {
		// The IMEI and serial are fixed, and only the model name differs between tests.
		return new AppDriver().identity("351234567890500", model, "R58M00004").grantAllBut()
				.enterprise(new EnterpriseDeviceManager());
	}
}
