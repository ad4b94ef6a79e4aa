/*
 * Drives the app end to end against the shared stub server. It accepts the setup screens, ticks
 * three apps and installs them. After each simulated tap it reads which package was opened last
 * and what the auto-launch notification says. APK files are written on the server before the
 * driver starts, and the server is stopped once after every test in the class has run.
 */
package br.org.elmetec.b2xmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.org.elmetec.b2xmobile.AppDriver;

/**
 * The auto-launch apps (STUB-AUTO: Ponto, Rotas, Vendas), selected and installed, open one
 * by one: the first at once, each next one from a tap on the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLaunchTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@AfterClass
	public static void stopServer() {
		AppDriver.stopServer();
	}

	@Test
	public void theFirstAppOpensAndATapOnTheNotificationOpensTheNext() throws Exception {
		AppDriver.server(AppDriver.DATA_FILE).writeApks();
		AppDriver driver = new AppDriver().identity("351234567890400", "STUB-AUTO", "R58M00003").grantAllBut()
				.enterpriseInstalling().network(true, true);
		driver.launch();
		driver.click("Next");
		driver.click("chkAcceptSamsungDisclaimer");
		driver.click("btnAgree");
		driver.tap("overlay");
		for (String name : new String[] { "Ponto", "Rotas", "Vendas" }) {
			driver.tap(name, "chckSelected");
		}
		driver.click("btnInstallSelected");
		driver.click("Finish");
		driver.click("OK");

		// The first app opens right after the final OK, with no tap, and the notification already
		// names the second app.
		assertEquals("br.org.elmetec.stub.clock", lastOpened(driver));
		assertEquals("Tap to open Rotas", text());

		tap(driver);
		assertEquals("br.org.elmetec.stub.routes", lastOpened(driver));
		assertEquals("Tap to open Vendas", text());

		tap(driver);
		assertEquals("br.org.elmetec.stub.sales", lastOpened(driver));
		// Once the last app is open nothing is left to offer, so the notification is expected to
		// be gone.
		assertNull(shadowOf(notifications).getNotification(Constant.AUTO_LAUNCH_NOTIFICATION_ID));
	}

	private String lastOpened(AppDriver driver) {
		// Takes the newest entry in the driver's list of intents started outside the app. It
		// throws if no intent was started.
		return driver.external.get(driver.external.size() - 1).getComponent().getPackageName();
	}

	private String text() {
		return shadowOf(notifications).getNotification(Constant.AUTO_LAUNCH_NOTIFICATION_ID).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private void tap(AppDriver driver) {
		// Replays a tap: it takes the intent saved inside the notification's content PendingIntent
		// and starts it through the driver.
		driver.start(shadowOf(shadowOf(notifications).getNotification(Constant.AUTO_LAUNCH_NOTIFICATION_ID).contentIntent).getSavedIntent(), null, -1);
	}
}
