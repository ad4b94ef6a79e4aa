/*
 * Checks the GCM path of a B2B device. It covers registration on launch, the registration id
 * reaching the server under the device IMEI, a registration postponed until the connection
 * returns, a refused registration that does not block the next one, and how pushes with rising
 * timestamps are handled. setUp resets the static flags in GCMUtilities before each test, because
 * the test process keeps them across tests. push() sends the GCM receive broadcast, runs the
 * service it starts, and waits until that service stops itself.
 */
package br.org.elmetec.b2xmobile.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.stub.CustomizationServer;
import br.org.elmetec.b2xmobile.ui.activity.UserApplicationListActivity;
import br.org.elmetec.b2xmobile.ui.activity.state.UserApplicationViewState.ApplicationViewState;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Constant;

/** A B2B device registers with GCM, sends its id to the server, and acts on pushes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private CustomizationServer server;
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.server(AppDriver.DATA_FILE);
		// Every test uses this B2B identity, and the server's stored GCM ids are looked up by its
		// IMEI.
		driver = new AppDriver().identity(AppDriver.B2B_IMEI, "STUB-B2B", "R58M00000").grantAllBut()
				.enterprise(new EnterpriseDeviceManager());
		// A new process: GCMUtilities keeps its flags in memory only.
		GCMUtilities.setWaitingRegister(false);
		// Resetting these flags keeps a waiting or retry flag left by an earlier test from
		// carrying into this one.
		GCMUtilities.setRetryRegisterWhenHasInternetConnection(false);
	}

	@AfterClass
	public static void stopServer() {
		AppDriver.stopServer();
	}

	@Test
	public void theRegistrationIdReachesTheServer() throws Exception {
		driver.launch();

		// Registration completes asynchronously. The test polls until the id the client holds
		// equals the one the server stored for this IMEI.
		assertTrue(driver.await(() -> GCMRegistrar.getRegistrationId(app).equals(server.getGcmIds().get(AppDriver.B2B_IMEI))));
		assertTrue(GCMRegistrar.getRegistrationId(app).startsWith("260000000000:"));
	}

	@Test
	public void offlineTheRegistrationWaitsForTheConnection() throws Exception {
		// With no connection at launch, no id is obtained, so getRegistrationId returns the empty
		// string.
		driver.network(false, false).launch();
		assertEquals("", GCMRegistrar.getRegistrationId(app));

		// Switching the second network flag on and sending the connectivity broadcast lets the
		// postponed registration run.
		driver.network(false, true).broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		assertTrue(driver.await(() -> GCMRegistrar.getRegistrationId(app).equals(server.getGcmIds().get(AppDriver.B2B_IMEI))));
	}

	@Test
	public void aRefusedRegistrationLetsTheNextOneThrough() throws Exception {
		// An empty sender id makes this first registration fail. settle lets its work finish
		// before the check.
		GCMUtilities.setGcmSenderId("");
		GCMUtilities.registerGCM(app);
		driver.settle();
		assertEquals("", GCMRegistrar.getRegistrationId(app));

		// The sender id is reloaded from the app's properties. The second registration must then
		// succeed even though the first one was refused.
		GCMUtilities.getGCMSenderIdOnProperties(app);
		GCMUtilities.registerGCM(app);
		driver.settle();
		assertTrue(GCMRegistrar.getRegistrationId(app).startsWith("260000000000:"));
	}

	@Test
	public void aNewerPushOpensTheAppListAndOneDuringADownloadMarksAPendingUpdate() throws Exception {
		driver.launch();
		// The app list is showing (its screen stores this state).
		B2XPreferences.setApplicationListState(app, ApplicationViewState.APPLICATION_LIST.ordinal());

		// In this state the first push starts no activity. The next push, one millisecond newer,
		// starts UserApplicationListActivity with RECIEVED_GCM_MESSAGE set to true.
		push("1700000000000");
		assertNull(shadowOf(app).peekNextStartedActivity());
		push("1700000000001");
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(UserApplicationListActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getBooleanExtra(Constant.RECIEVED_GCM_MESSAGE, false));

		// With a download in progress, a newer push records a pending update instead of opening
		// the list.
		B2XPreferences.setApplicationListState(app, ApplicationViewState.DOWNLOAD_IN_PROGRESS.ordinal());
		push("1700000000002");
		assertTrue(B2XPreferences.hasPenddingUpdate(app));
	}

	/** GCM delivers a message with the given timestamp; the list screen is not run. */
	private void push(String timestamp) throws Exception {
		// The intent mimics a GCM delivery: the receive action, the app's package as its category,
		// and the timestamp extra.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("timestamp", timestamp));
		// Idling the main looper delivers the broadcast, whose receiver starts the service.
		shadowOf(Looper.getMainLooper()).idle();
		// The intent of the service just started is handed to driver.runService, which runs that
		// service.
		final Service service = driver.runService(shadowOf(app).getNextStartedService());
		// The wait ends when the service stops itself with start id 1, so its work is done before
		// the next push.
		assertTrue(driver.await(() -> shadowOf(service).getStopSelfId() == 1));
	}
}
