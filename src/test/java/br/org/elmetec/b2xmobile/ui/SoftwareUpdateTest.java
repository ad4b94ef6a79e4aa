/*
 * Tests the update prompt shown at launch when the server offers a version newer than the app.
 * setUp starts the server, writes the APK files it serves, and builds a new driver for the update
 * device before each test. Each test then launches and answers the dialog. Results are read from
 * the driver's external list of started intents, the server's request log and the screen text.
 */
package br.org.elmetec.b2xmobile.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.stub.CustomizationServer;
import br.org.elmetec.b2xmobile.ui.activity.InitialScreenActivity;

/** The server offers a newer version (STUB-UPDATE: version 2, the app is 1). */
@RunWith(RobolectricTestRunner.class)
public class SoftwareUpdateTest {

	/**
	 * The dialog as screenText renders it: the message first, then the checkbox and the two
	 * buttons, each in parentheses.
	 */
	private static final String UPDATE_DIALOG = "Update now?\n(Don't show this again)\n(Not now)\n(Update)";

	private CustomizationServer server;
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.server(AppDriver.DATA_FILE);
		// Writes the APK files before launch, so update.apk exists in the server's files
		// directory.
		server.writeApks();
		driver = new AppDriver().identity("351234567890200", "STUB-UPDATE", "R58M00001").grantAllBut()
				.enterprise(new EnterpriseDeviceManager());
	}

	@AfterClass
	public static void stopServer() {
		AppDriver.stopServer();
	}

	@Test
	public void updateDownloadsTheNewApkAndOpensTheInstaller() throws Exception {
		driver.launch();
		assertTrue(driver.screenText(), driver.screenText().contains(UPDATE_DIALOG));

		driver.click("Update");

		// The last external intent is the installer. Its data path must point at a file that
		// matches the served update.apk byte for byte, and the server must have logged the GET for
		// it.
		Intent installer = driver.external.get(driver.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertArrayEquals(Files.readAllBytes(new File(server.getFilesDir(), "update.apk").toPath()),
				Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		assertTrue(server.getRequests().contains("GET /files/update.apk"));
	}

	@Test
	public void notNowWithDontShowAgainStopsAskingForThatVersion() throws Exception {
		driver.launch();
		// Ticking "Don't show this again" before "Not now" stores the choice, so a second launch
		// on the same driver opens the welcome screen without the dialog.
		driver.click("chk_not_show_again");
		driver.click("Not now");
		assertTrue(driver.screenText(), driver.current() instanceof InitialScreenActivity);

		driver.launch();

		assertTrue(driver.screenText(), driver.current() instanceof InitialScreenActivity);
		assertFalse(driver.screenText(), driver.screenText().contains(UPDATE_DIALOG));
	}

	@Test
	public void aFailedDownloadSaysSoAndOpensNoInstaller() throws Exception {
		// Removing the served file makes the download fail, so only the error message may appear
		// and no intent may be started.
		new File(server.getFilesDir(), "update.apk").delete();
		driver.launch();

		driver.click("Update");

		assertTrue(driver.screenText(), driver.screenText().contains("The update could not be downloaded."));
		assertTrue(driver.external.toString(), driver.external.isEmpty());
	}
}
