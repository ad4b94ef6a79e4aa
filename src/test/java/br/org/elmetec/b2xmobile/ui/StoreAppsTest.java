/*
 * Runs the whole install path for store apps on the store device. install() starts the
 * customization server with its APKs and sets the store server up, down or stopped. It then walks
 * through the welcome screen, the terms and the instructions, and clicks Install. Results come
 * from the permission-group list, the screen text, the store server's request log and the package
 * manager. waitForCrm holds each test until the CRM status flag is cleared, and stopServers shuts
 * down both servers after the class.
 */
package br.org.elmetec.b2xmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.ApplicationPermissionGroup;
import br.org.elmetec.b2xmobile.service.SendCrmStatusService;
import br.org.elmetec.b2xmobile.ui.activity.ApkInstallationErrorSamsungAppsActivity;
import br.org.elmetec.b2xmobile.ui.activity.UserApplicationListActivity;
import br.org.elmetec.b2xmobile.ui.fragment.ApkInstallationCompleteFragment;

/**
 * The store apps from the start on the store device (STUB-STORE): its list selects the store apps Clima and
 * Tradutor and the mandatory Notas. Install signs in, logs in to the store, reviews the store
 * apps' permissions by group, then installs; a failed sign-in or store login asks what to do.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAppsTest {

	/**
	 * This IMEI must also appear in the store's download-info request.
	 */
	private static final String STORE_IMEI = "351234567890156";

	/**
	 * The application context, used for package lookups and for the CRM preferences.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private AppDriver driver;

	@AfterClass
	public static void stopServers() {
		AppDriver.stopStore();
		AppDriver.stopServer();
	}

	/** Through the welcome and the terms to the list, then Install; store: "up", "down" or "off". */
	private void install(String store) throws Exception {
		AppDriver.server(AppDriver.DATA_FILE).writeApks();
		// "off" stops the store server entirely. Any other value keeps it running, and setStoreUp
		// receives true only for "up", so "down" gives a running store that reports itself down.
		if (store.equals("off")) {
			AppDriver.stopStore();
		} else {
			AppDriver.store().setStoreUp(store.equals("up"));
		}
		driver = new AppDriver().identity(STORE_IMEI, "STUB-STORE", "R58M00000").grantAllBut().platformPermissions()
				.enterpriseInstalling().network(true, true).accountApp("1.3.41", "ana@example.com");
		driver.launch();
		driver.click("Next");
		driver.click("chkAcceptSamsungDisclaimer");
		// The terms screen uses a different agree-button id on tablets, chosen by calling
		// UiUtils.isTablet on the current activity.
		driver.click(UiUtils.isTablet(driver.current()) ? "btnAgreeFramelayout" : "btnAgree");
		// Dismisses the list's instructions dialog before clicking Install.
		driver.tap("overlay");
		driver.click("Install selected apps");
	}

	/** Lets the CRM service's sending thread, started by the sign-in, end within the test. */
	@After
	public void waitForCrm() throws Exception {
		if (driver != null) {
			// await polls until PREF_HAS_STATUS_TO_SEND reads false, and a missing key also counts
			// as false. The null check skips this when install() never built a driver.
			driver.await(() -> !context.getSharedPreferences(SendCrmStatusService.PREF_NAME, Context.MODE_PRIVATE)
					.getBoolean(SendCrmStatusService.PREF_HAS_STATUS_TO_SEND, false));
		}
	}

	/**
	 * Reads the adapter rather than the visible rows, so items off screen count too. Each name is
	 * followed by ';', e.g. "Location;Microphone;".
	 */
	private String groups() {
		ListView list = (ListView) driver.current().findViewById(R.id.permissions_list_view);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.append(((ApplicationPermissionGroup) list.getAdapter().getItem(i)).getName()).append(';');
		}
		return names.toString();
	}

	/**
	 * A package counts as installed only when the package manager finds it; NameNotFoundException
	 * means it is not installed.
	 */
	private boolean installed(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Test
	public void storeAppsAreSignedInReviewedByGroupAndInstalled() throws Exception {
		install("up");

		assertEquals("Location;Microphone;Network communication;Storage;", groups());
		String screen = driver.screenText();
		// Each group of the two store apps appears once. Under a group, the screen lists the
		// permission and then the app that requests it.
		assertTrue(screen, screen.contains("Precise location (GPS and network-based)\nClima\nMicrophone\nRecord audio\nTradutor"));
		List<String> requests = AppDriver.store().getRequests();
		// The last request the store received must be the download info for this device.
		assertTrue(requests.toString(), requests.get(requests.size() - 1).contains("downloadInfo.as?device_unique_id=" + STORE_IMEI));
		driver.click("OK");

		// After OK, the list activity's main container holds the completion fragment, and the
		// store app is installed with version name 3.1.
		assertTrue(driver.screenText(), ((UserApplicationListActivity) driver.current()).getSupportFragmentManager()
				.findFragmentById(R.id.mainContainer) instanceof ApkInstallationCompleteFragment);
		assertEquals("3.1", context.getPackageManager().getPackageInfo("br.org.elmetec.stub.weather", 0).versionName);
		assertTrue(installed("br.org.elmetec.stub.translator"));
		assertTrue(installed("br.org.elmetec.stub.notes"));
	}

	@Test
	public void cancelAsksWhetherToGoOnWithoutTheStoreApps() throws Exception {
		install("up");
		driver.click("Cancel");

		// Cancel asks about the 2 store apps. No returns to the permission review, Review apps
		// opens the error screen listing them, and Yes goes on without them.
		assertTrue(driver.screenText().contains("[dialog]\n2 apps were not installed because their permissions were not accepted.\n(Yes)\n(No)\n(Review apps)"));
		driver.click("No");
		assertEquals("Location;Microphone;Network communication;Storage;", groups());
		driver.click("Cancel");
		driver.click("Review apps");
		assertTrue(driver.current() instanceof ApkInstallationErrorSamsungAppsActivity);
		assertTrue(driver.screenText().contains("The store apps below could not be installed:\nClima\nTradutor\n(OK)"));
		driver.click("OK");
		driver.click("Cancel");
		// Yes installs the mandatory Notas but neither store app, and the screen lists the two
		// that were skipped.
		driver.click("Yes");

		assertTrue(driver.screenText().contains("The store apps below could not be installed:\nClima\nTradutor"));
		assertTrue(installed("br.org.elmetec.stub.notes"));
		assertFalse(installed("br.org.elmetec.stub.weather"));
	}

	@Test
	public void failedSignInShowsTheProblemDialogAndTheStoreErrorScreen() throws Exception {
		// With the store server stopped the sign-in fails, and the dialog offers to review the two
		// store apps.
		install("off");

		assertTrue(driver.screenText().contains("[dialog]\n2 store apps need you to sign in.\n(Yes)\n(No)\n(Review apps)"));
		driver.click("Review apps");
		assertTrue(driver.current() instanceof ApkInstallationErrorSamsungAppsActivity);
		assertTrue(driver.screenText().contains("Clima\nTradutor\n(OK)"));
		driver.click("OK");
		assertTrue(driver.current() instanceof UserApplicationListActivity);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void failedStoreLoginShowsTheStoreErrorInTheTabletList() throws Exception {
		// With a running store that reports itself down, the tablet shows the error list inside
		// UserApplicationListActivity, and OK returns to the category list.
		install("down");

		assertTrue(driver.screenText().contains("[dialog]\n2 store apps need you to sign in."));
		driver.click("Review apps");
		assertTrue(driver.screenText().contains("The store apps below could not be installed:\nClima\nTradutor\n(OK)"));
		assertTrue(driver.current() instanceof UserApplicationListActivity);
		driver.click("OK");
		assertTrue(driver.screenText().contains("Categories\nLoja\nProdutividade"));
	}
}
