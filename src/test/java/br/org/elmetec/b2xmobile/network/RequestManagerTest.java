/*
 * Calls RequestManager directly against the local server. It covers the device type, the
 * application list with a wrong and a right partner password, the status and CRM posts, an APK
 * download with progress, a refused download, and a request made while the server is down. setUp
 * gives the device its B2B identity and clears the DeviceInfo password, so each test begins
 * without one. The server is started before every test and stopped after the class.
 */
package br.org.elmetec.b2xmobile.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.model.ApplicationList;
import br.org.elmetec.b2xmobile.model.ApplicationStatus;
import br.org.elmetec.b2xmobile.model.CrmRegister;
import br.org.elmetec.b2xmobile.model.CustomizationStatus;
import br.org.elmetec.b2xmobile.model.DeviceInfo;
import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.stub.CustomizationServer;
import br.org.elmetec.b2xmobile.ui.asynctask.OnDownloadListener;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

	private Context context;
	private CustomizationServer server;
	private DeviceInfo deviceInfo;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = AppDriver.server(AppDriver.DATA_FILE);
		new AppDriver().identity(AppDriver.B2B_IMEI, "STUB-B2B", "R58M00000").grantAllBut();
		// Tests set the password on this same object, so it is cleared here before each one.
		deviceInfo = DeviceInfo.getInstance(context);
		deviceInfo.setPassword(null);
	}

	@AfterClass
	public static void stopServer() {
		AppDriver.stopServer();
	}

	@Test
	public void deviceTypeComesFromTheServerForThisDevice() throws Exception {
		Response<DeviceType> response = new RequestManager(context).getDeviceType(deviceInfo);

		assertEquals(200, response.getMeta().getCode());
		// For this IMEI and model the server answers with a B2B type and the partner name from the
		// data file.
		assertTrue(response.getResult().isB2B());
		assertEquals("Parceiro Exemplo", response.getResult().getPartner());
	}

	@Test
	public void partnerCategoryIsFilledOnlyWithTheRightPassword() throws Exception {
		deviceInfo.setPassword("wrong");
		// With the wrong password, the first category, Parceiro, comes back with no applications.
		// With the right one, 1234, it is filled. The second category is filled in both cases.
		List<ApplicationList> wrong = new RequestManager(context).getApplicationList(deviceInfo).getResult();
		deviceInfo.setPassword("1234");
		List<ApplicationList> right = new RequestManager(context).getApplicationList(deviceInfo).getResult();

		assertEquals("Parceiro", wrong.get(0).getCategory());
		assertTrue(wrong.get(0).getApplication().isEmpty());
		assertFalse(right.get(0).getApplication().isEmpty());
		assertFalse(wrong.get(1).getApplication().isEmpty());
	}

	@Test
	public void statusAndCrmPostsReachTheServer() throws Exception {
		CustomizationStatus status = new CustomizationStatus(context);
		status.setStatus(2);
		List<ApplicationStatus> apps = new ArrayList<ApplicationStatus>();
		apps.add(new ApplicationStatus(101, 1));
		status.addApplicationStatus(apps);
		// The count is taken before posting, so the check below reads this test's status even when
		// the server already holds earlier ones.
		int before = server.getReceivedStatus().size();

		assertEquals(200, new RequestManager(context).sendApplicationStatus(status).getMeta().getCode());
		CrmRegister crm = new CrmRegister(context);
		crm.setEmail("user@example.com");
		assertEquals(200, new RequestManager(context).sendCrmRegister(crm).getMeta().getCode());

		String sent = server.getReceivedStatus().get(before).toString();
		// The posted body must hold status 2 and the application id 101.
		assertTrue(sent, sent.contains("\"status\":2") && sent.contains("101"));
		// The last CRM record the server received must hold the email set above.
		assertTrue(server.getReceivedCrm().get(server.getReceivedCrm().size() - 1).toString().contains("user@example.com"));
	}

	@Test
	public void apkDownloadReportsItsProgress() throws Throwable {
		// APK 101 is written to the server's files so there is a file to serve for the download
		// below.
		server.writeApk("101");
		Application app = appOfCategory(1, 0);
		// An array lets the anonymous listener write the values out. Index 0 holds the bytes read
		// and index 1 the total from the last callback.
		final long[] progress = new long[2];
		String path = new RequestManager(context).downloadApk(app, new OnDownloadListener() {
			public void bytesRead(long read, long max) {
				progress[0] = read;
				progress[1] = max;
			}

			public boolean isCancelled() {
				return false;
			}

			public void downloadCancelled() {
			}
		});

		// The last report must equal the saved file's size and the total, so the progress ended at
		// the full length of a non-empty file.
		assertEquals(new File(path).length(), progress[0]);
		assertEquals(progress[0], progress[1]);
		assertTrue(progress[0] > 0);
	}

	@Test
	public void refusedDownloadThrows() throws Throwable {
		Application app = appOfCategory(1, 0);
		// The private pwd field is set by reflection to a value the server refuses.
		java.lang.reflect.Field pwd = Application.class.getDeclaredField("pwd");
		pwd.setAccessible(true);
		pwd.set(app, "not-the-password");
		try {
			// No listener is given. The refusal must surface as a RuntimeException whose message
			// contains the 401 status.
			new RequestManager(context).downloadApk(app, null);
			fail("a refused download must throw");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("401"));
		}
	}

	@Test
	public void serverDownThrowsTheExceptionCallersCatchAndTheNextRequestSendsOnlyItsOwn() throws Exception {
		RequestManager request = new RequestManager(context);
		// The server is stopped while the same RequestManager instance is kept, so the test can
		// show that the instance still works after the failure.
		AppDriver.stopServer();
		try {
			request.getDeviceType(deviceInfo);
			fail("no server must throw");
		} catch (IOException e) {
			// DeviceDataAsyncTask and the services catch it as an IOException.
		} finally {
			// The server is restarted in finally, so the rest of the test has a server even when
			// the failing call does not throw.
			server = AppDriver.server(AppDriver.DATA_FILE);
		}

		CustomizationStatus status = new CustomizationStatus(context);
		status.setStatus(3);
		int before = server.getReceivedStatus().size();
		// On the reused instance, the new post must carry its own status 3.
		assertEquals(200, request.sendApplicationStatus(status).getMeta().getCode());
		String sent = server.getReceivedStatus().get(before).toString();
		assertTrue(sent, sent.contains("\"status\":3"));
	}

	private Application appOfCategory(int category, int index) throws Exception {
		// The list is fetched with the current DeviceInfo password, so the categories that hold
		// applications depend on it.
		List<ApplicationList> lists = new RequestManager(context).getApplicationList(deviceInfo).getResult();
		return lists.get(category).getApplication().get(index);
	}
}
