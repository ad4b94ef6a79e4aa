package br.org.elmetec.b2xmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import br.org.elmetec.b2xmobile.AppDriver;

/**
 * Job 14: the installed auto-launch apps (STUB-AUTO: Ponto, Rotas, Vendas) open one by one: the
 * first at once, each next one from a tap on the notification.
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
		AppDriver.server(AppDriver.DATA_FILE);
		AppDriver driver = new AppDriver().identity("351234567890400", "STUB-AUTO", "R58M00003").grantAllBut()
				.enterprise(new EnterpriseDeviceManager());
		driver.launch();
		// What the install step leaves behind: the apps installed and the setup finished.
		List<br.org.elmetec.b2xmobile.model.Application> apps = Repository.getAppList().get(0).getApplication();
		for (br.org.elmetec.b2xmobile.model.Application installed : apps) {
			install(installed.getPackageName());
		}
		Repository.setSuccessfullyInstalledApplicationList(apps);
		new B2XPreferences(app).setCustomizationProcessFinalized(true);

		driver.click("Later");
		if (driver.dialog() != null) {
			driver.click("OK");
		}
		assertEquals("br.org.elmetec.stub.clock", lastOpened(driver));
		assertEquals("Tap to open Rotas", text());

		tap(driver);
		assertEquals("br.org.elmetec.stub.routes", lastOpened(driver));
		assertEquals("Tap to open Vendas", text());

		tap(driver);
		assertEquals("br.org.elmetec.stub.sales", lastOpened(driver));
		assertNull(shadowOf(notifications).getNotification(36770));
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	private String lastOpened(AppDriver driver) {
		return driver.external.get(driver.external.size() - 1).getComponent().getPackageName();
	}

	private String text() {
		return shadowOf(notifications).getNotification(36770).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private void tap(AppDriver driver) {
		driver.start(shadowOf(shadowOf(notifications).getNotification(36770).contentIntent).getSavedIntent(), null, -1);
	}
}
