/*
 * Exercises installing the selected apps from the application list on a new B2B device. It covers
 * the partner password unlock, the Wi-Fi and device-admin checks, progress during each install,
 * the complete and error fragments, and the status JSON the server receives. openList launches a
 * fresh driver and keeps in sent how many statuses the server already holds, and lastStatus waits
 * for one beyond that. beforeEachInstall wraps the enterprise ApplicationPolicy so that test code
 * runs on the main thread right before each real install. ParcellingContext makes startService
 * hand over a parcelled copy of its intent.
 */
package br.org.elmetec.b2xmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.service.SendStatusService;
import br.org.elmetec.b2xmobile.stub.CustomizationServer;
import br.org.elmetec.b2xmobile.ui.activity.ApkInstallationErrorConnection;
import br.org.elmetec.b2xmobile.ui.activity.InitialScreenActivity;
import br.org.elmetec.b2xmobile.ui.activity.UserApplicationListActivity;
import br.org.elmetec.b2xmobile.ui.fragment.ApkInstallationCompleteFragment;
import br.org.elmetec.b2xmobile.util.B2XPreferences;

/**
 * The install from the list's button on a new B2B device: checks, progress, the
 * outcome screens and the status report. Its selection: Pedidos Parceiro (B2B, Wi-Fi only), Rádio
 * (Wi-Fi only) and Notas (mandatory, 3G allowed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApkInstallationTest.ParcellingContext.class)
public class ApkInstallationTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private CustomizationServer server;
	private AppDriver driver;
	/**
	 * The number of statuses the server held when the list opened. lastStatus and the offline
	 * check compare against it.
	 */
	private int sent;

	@AfterClass
	public static void stopServer() {
		AppDriver.stopServer();
	}

	@Before
	public void setUp() throws Exception {
		server = AppDriver.server(AppDriver.DATA_FILE);
		// Every APK is written before each test, and some tests then delete one.
		server.writeApks();
	}

	@Test
	public void selectedAppsDownloadWithProgressInstallReportAndShowInstalled() throws Exception {
		openList(true);
		unlockPartner();
		final List<String> screens = new ArrayList<String>();
		// Records the screen text as each install begins, while its progress is shown.
		beforeEachInstall(new Runnable() {
			public void run() {
				screens.add(driver.screenText());
			}
		});

		driver.click("btnInstallSelected");

		// There is one record per selected app. The first shows Pedidos Parceiro at 33%, and the
		// third shows Notas at 99%.
		assertEquals(3, screens.size());
		assertTrue(screens.get(0), screens.get(0).contains("Installing Pedidos Parceiro…\n33%"));
		assertTrue(screens.get(2), screens.get(2).contains("Installing Notas…\n99%"));
		assertTrue(fragment() instanceof ApkInstallationCompleteFragment);
		// Overall status 1, and every app has status 0, in install order 201, 111, 101.
		assertEquals("{\"status\":1,\"applicationStatus\":[{\"applicationId\":201,\"status\":0},"
				+ "{\"applicationId\":111,\"status\":0},{\"applicationId\":101,\"status\":0}]}", lastStatus());

		driver.click("Finish");
		// Finish marks the customization as finalized. Reopening the list shows Pedidos Parceiro
		// as installed and Agenda Parceiro as not.
		assertTrue(new B2XPreferences(context).isCustomizationProcessFinalized());
		driver.click("OK");
		openList(true);
		unlockPartner();
		assertTrue(driver.near("Pedidos Parceiro", "installedLabelLayout").isShown());
		assertFalse(driver.near("Agenda Parceiro", "installedLabelLayout").isShown());
	}

	@Test
	public void lostConnectionReportsTheAppsLeftOnceTheRetryFindsItOnline() throws Exception {
		openList(true);
		unlockPartner();
		beforeEachInstall(new Runnable() {
			public void run() {
				// The network drops as each install begins. The first app is still reported 0, and
				// the two after it are reported 4.
				driver.network(false, false);
			}
		});

		driver.click("btnInstallSelected");

		assertTrue(fragment() instanceof ApkInstallationErrorConnection);
		assertTrue(driver.screenText().contains("The apps below could not be downloaded:\nRádio\nNotas\n"));
		// While offline, the status is saved to status.json and nothing reaches the server. Once
		// online, the SendStatusService alarm sends it.
		assertTrue(new File(context.getFilesDir(), "status.json").isFile());
		assertEquals(sent, server.getReceivedStatus().size());
		assertEquals(1, driver.network(true, false).fireAlarms(SendStatusService.class));
		assertEquals("{\"status\":1,\"applicationStatus\":[{\"applicationId\":201,\"status\":0},"
				+ "{\"applicationId\":111,\"status\":4},{\"applicationId\":101,\"status\":4}]}", lastStatus());
	}

	@Test
	public void cancelDuringTheInstallReportsTheAppsLeft() throws Exception {
		openList(true);
		unlockPartner();
		beforeEachInstall(new Runnable() {
			public void run() {
				// Cancel is pressed as the first install begins. The report gives overall status
				// 2, the first app 0, and the rest 4.
				driver.current().findViewById(R.id.btnCancel).performClick();
			}
		});

		driver.click("btnInstallSelected");

		assertEquals("{\"status\":2,\"applicationStatus\":[{\"applicationId\":201,\"status\":0},"
				+ "{\"applicationId\":111,\"status\":4},{\"applicationId\":101,\"status\":4}]}", lastStatus());
	}

	@Test
	public void missingApkShowsTheErrorScreenAndRetryInstallsItOnceBack() throws Exception {
		// Without 111.apk, Rádio's download fails and it is reported with status 1. The APK is
		// written back before Retry, which then completes.
		new File(server.getFilesDir(), "111.apk").delete();
		openList(true);
		unlockPartner();

		driver.click("btnInstallSelected");

		assertTrue(fragment() instanceof ApkInstallationErrorConnection);
		assertTrue(driver.screenText().contains("The app below could not be downloaded:\nRádio\n"));
		assertTrue(lastStatus().contains("{\"applicationId\":111,\"status\":1}"));
		server.writeApk("111");
		driver.click("Retry");
		assertTrue(fragment() instanceof ApkInstallationCompleteFragment);
		assertTrue(context.getPackageManager().getPackageInfo("br.org.elmetec.stub.radio", 0) != null);
	}

	@Test
	public void tabletErrorScreenFinishMarksTheCustomizationDoneAndAsksToQuit() throws Exception {
		// Tablet qualifiers switch to the tablet layout, whose error screen shows three buttons.
		RuntimeEnvironment.setQualifiers(AppListTest.TABLET);
		new File(server.getFilesDir(), "111.apk").delete();
		openList(true);
		unlockPartner();
		driver.click("btnInstallSelected");
		assertTrue(driver.screenText().contains("(Connection settings)\n(Finish)\n(Retry)"));

		driver.click("Finish");

		assertTrue(new B2XPreferences(context).isCustomizationProcessFinalized());
		assertTrue(driver.screenText().contains("[dialog]\n" + context.getString(R.string.txt_access_myapps_wizard)));
	}

	@Test
	public void mobileOnlyAsksForWifiUnlessEveryAppMayUseMobileDataAndThenAsksFirst() throws Exception {
		// Without Wi-Fi, the selection holds Wi-Fi-only apps, so the app asks to turn on Wi-Fi and
		// Turn on Wi-Fi opens the system network picker.
		openList(false);
		driver.click("btnInstallSelected");
		assertTrue(driver.screenText().contains("[dialog]\n" + context.getString(R.string.msg_wifi_description)));
		driver.click("Turn on Wi-Fi");
		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", driver.external.get(driver.external.size() - 1).getAction());

		driver.tap("Featured");
		driver.tap("Rádio", "chckSelected");
		driver.click("btnInstallSelected");
		// Once Rádio is unchecked under Featured, the dialog offers mobile data as an option, and
		// choosing it installs.
		assertTrue(driver.screenText().contains("[dialog]\n" + context.getString(R.string.msg_wifi_config_optional)));
		driver.click("Use mobile data");
		assertTrue(fragment() instanceof ApkInstallationCompleteFragment);
	}

	@Test
	public void refusedDeviceAdminShowsItsDialogAndInstallsNothing() throws Exception {
		openList(true);
		driver.acceptDeviceAdmin(false);

		driver.click("btnInstallSelected");

		assertTrue(driver.screenText().contains("[dialog]\n" + context.getString(R.string.txt_accept_permissions)));
		// After the device admin is refused, no install fragment is shown and the server never
		// gets an .apk request.
		assertEquals(null, fragment());
		assertTrue(server.getRequests().toString(), !server.getRequests().toString().contains(".apk"));
	}

	/** Runs the given work on the main thread before each install, when the user sees its progress. */
	private void beforeEachInstall(final Runnable work) {
		// The current policy is kept so the wrapper can pass the real install on to it.
		final ApplicationPolicy policy = ((EnterpriseDeviceManager) context.getSystemService("enterprise_policy")).getApplicationPolicy();
		driver.enterprise(new EnterpriseDeviceManager(new ApplicationPolicy() {
			@Override
			public boolean installApplication(String apkFilePath, boolean installOnSDCard) {
				// The latch waits for the main thread, so this only works when the install is
				// called from another thread.
				final CountDownLatch done = new CountDownLatch(1);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						work.run();
						done.countDown();
					}
				});
				try {
					// Waits up to ten seconds. On a timeout or an interrupt it returns false
					// without installing, and otherwise it delegates the install.
					return done.await(10, TimeUnit.SECONDS) && policy.installApplication(apkFilePath, installOnSDCard);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}));
	}

	/** The last status the server got since the list opened, without the device's identity. */
	private String lastStatus() throws Exception {
		assertTrue(driver.await(() -> server.getReceivedStatus().size() > sent));
		List<JsonObject> received = server.getReceivedStatus();
		JsonObject status = received.get(received.size() - 1).getAsJsonObject("customizationStatus");
		// The type and deviceId are removed so the JSON compared in the tests holds only the
		// status fields.
		status.remove("type");
		status.remove("deviceId");
		return status.toString();
	}

	private Object fragment() {
		// The fragment in mainContainer. The cast expects the list activity to be current.
		return ((UserApplicationListActivity) driver.current()).getSupportFragmentManager().findFragmentById(R.id.mainContainer);
	}

	/** Launches the app on the B2B device as a new process and agrees to both terms. */
	private void openList(boolean wifi) throws Exception {
		driver = new AppDriver().identity(AppDriver.B2B_IMEI, "STUB-B2B", "R58M00000").grantAllBut()
				.enterpriseInstalling().network(wifi, true);
		driver.launch();
		// The welcome screen only shows on some launches, so Next is clicked only when it is
		// there.
		if (driver.current() instanceof InitialScreenActivity) {
			driver.click("Next");
		}
		driver.click("chkAcceptSamsungDisclaimer");
		driver.click("chkAcceptPartnerDisclaimer");
		// Tablet and phone layouts give the agree button different ids.
		driver.click(UiUtils.isTablet(driver.current()) ? "btnAgreeFramelayout" : "btnAgree");
		// A dialog shown after agreeing is dismissed by tapping its overlay.
		if (driver.dialog() != null) {
			driver.tap("overlay");
		}
		sent = server.getReceivedStatus().size();
	}

	private void unlockPartner() {
		// The partner password that fills the Parceiro category.
		driver.type("edtPassword", "1234");
		driver.click("btnOk");
	}

	/** As on a device, a started service gets its intent as a copy parcelled at the call. */
	@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
	public static class ParcellingContext extends ShadowContextImpl {
		@Implementation
		@Override
		protected ComponentName startService(Intent service) {
			// The service gets a new Intent rebuilt from the parcel, so changes the caller makes
			// afterwards do not reach it.
			Parcel parcel = Parcel.obtain();
			try {
				service.writeToParcel(parcel, 0);
				// The parcel is rewound so reading starts from the data just written.
				parcel.setDataPosition(0);
				return super.startService(Intent.CREATOR.createFromParcel(parcel));
			} finally {
				// The parcel is recycled in finally, so it is returned even when starting the
				// service throws.
				parcel.recycle();
			}
		}
	}
}
