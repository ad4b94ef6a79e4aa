/*
 * Covers the account screen. It checks token requests to the account app, logging in and out, the
 * minimum account app version, the reuse of a stored token, and the CRM register sent after
 * sign-in. openAccountScreen starts both servers, builds a driver whose account app has the given
 * version and email, and opens SamsungAccountControllerActivity. tokenRequests counts the
 * token-request intents in driver.external, and authorizeRequests counts token checks sent to the
 * store server. waitForCrm runs after every test, so the CRM sending thread of one test does not
 * reach the next.
 */
package br.org.elmetec.b2xmobile.samsungapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.samsungapps.util.SamsungAccountSharedPreferencesHelper;
import br.org.elmetec.b2xmobile.service.SendCrmStatusService;
import br.org.elmetec.b2xmobile.stub.StoreServer;

/**
 * The account screen, the store sign-in and the CRM register: the token
 * helper with its stored token, the account app and the API server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungAccountTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private AppDriver driver;

	@AfterClass
	public static void stopServers() {
		AppDriver.stopStore();
		AppDriver.stopServer();
	}

	/** The account screen, with the account app at this version signed in with this account. */
	private void openAccountScreen(String accountAppVersion, String email) throws Exception {
		// Both servers are started on each opening. The returned objects are not kept, and later
		// code fetches them again.
		AppDriver.server(AppDriver.DATA_FILE);
		AppDriver.store();
		driver = new AppDriver().identity(AppDriver.B2B_IMEI, "STUB-B2B", "R58M00000").grantAllBut()
				.accountApp(accountAppVersion, email);
		driver.start(new Intent(app, SamsungAccountControllerActivity.class), null, -1);
	}

	/** Lets the CRM service's sending thread end, so it reaches no other test. */
	@After
	public void waitForCrm() throws InterruptedException {
		SharedPreferences prefs = app.getSharedPreferences(SendCrmStatusService.PREF_NAME, Context.MODE_PRIVATE);
		// Polls at most 500 times, 20 ms apart, so about ten seconds, while the service's flag
		// says a status waits to be sent. After that it returns without failing.
		for (int i = 0; i < 500 && prefs.getBoolean(SendCrmStatusService.PREF_HAS_STATUS_TO_SEND, false); i++) {
			Thread.sleep(20);
		}
	}

	private int tokenRequests() {
		int count = 0;
		for (Intent intent : driver.external) {
			// Only intents whose action is ACTION_REQUEST_ACCESS_TOKEN count, so other recorded
			// intents are ignored.
			count += SamsungAccountAccessTokenHelperActivity.ACTION_REQUEST_ACCESS_TOKEN.equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}

	private int authorizeRequests() throws Exception {
		int count = 0;
		for (String request : AppDriver.store().getRequests()) {
			// Each request to /authorizeToken is one check of a stored token with the store
			// server.
			count += request.contains("/authorizeToken?") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void accountScreenLogsInAndOut() throws Exception {
		openAccountScreen("1.3.41", "ana@example.com");

		// Opening the screen asks the account app once. The toast then shows the API server and
		// user id that came back.
		assertEquals(1, tokenRequests());
		assertEquals("APIServerURL = api.samsungosp.com / UserId = u7001", ShadowToast.getTextOfLatestToast());
		assertEquals("ana@example.com", SamsungAccountSharedPreferencesHelper.getSharedPreferenceEmailId(app));
		driver.click("Log out");
		assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
		// Logging out clears the stored token, so the next Log in has to ask the account app
		// again, which makes two requests.
		assertNull(SamsungAccountSharedPreferencesHelper.getSharedPreferenceAccessToken(app));
		driver.click("Log in");
		assertEquals(2, tokenRequests());
		assertEquals("u7001", SamsungAccountSharedPreferencesHelper.getSharedPreferenceUserId(app));
	}

	@Test
	public void accountAppOlderThan1_3_41ClosesTheScreenUnasked() throws Exception {
		openAccountScreen("1.3.40", "ana@example.com");

		// With version 1.3.40 the screen closes itself, so no activity is current and the account
		// app is never asked.
		assertNull(driver.current());
		assertEquals(0, tokenRequests());
	}

	@Test
	public void storedTokenIsReusedOnlyWhileUnexpiredAndAccepted() throws Exception {
		openAccountScreen("1.3.41", "ana@example.com");
		// The baseline is taken after opening, so only the checks made by the clicks below are
		// counted.
		int authorized = authorizeRequests();
		String token = SamsungAccountSharedPreferencesHelper.getSharedPreferenceAccessToken(app);

		driver.click("Log in");
		// The token stored at opening is still fresh and accepted, so Log in checks it once with
		// the store and does not ask the account app.
		assertEquals(1, tokenRequests());
		assertEquals(authorized + 1, authorizeRequests());

		// Requested 31 days ago: expired, so the account app is asked without checking it.
		SamsungAccountSharedPreferencesHelper.storeSharedPreferences(app, token, "api.samsungosp.com",
				new Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000), "u7001", "ana@example.com", null);
		driver.click("Log in");
		// For the expired token the account app is asked a second time, and the store check count
		// stays unchanged.
		assertEquals(2, tokenRequests());
		assertEquals(authorized + 1, authorizeRequests());

		// Unexpired but not one the API server issued: refused, so a new one is asked.
		SamsungAccountSharedPreferencesHelper.storeSharedPreferences(app, "a0unknown", "api.samsungosp.com", new Date(),
				"u7001", "ana@example.com", null);
		driver.click("Log in");
		// One more store check refuses the token, and a third request to the account app replaces
		// it.
		assertEquals(authorized + 2, authorizeRequests());
		assertEquals(3, tokenRequests());
		assertTrue(!"a0unknown".equals(SamsungAccountSharedPreferencesHelper.getSharedPreferenceAccessToken(app)));
	}

	@Test
	public void crmRegisterReachesTheServerOnlyWhenTheNewsletterIsTaken() throws Exception {
		openAccountScreen("1.3.41", "bruno@example.com");
		// Any CRM send started by the opening finishes before the baseline is read.
		waitForCrm();
		StoreServer store = AppDriver.store();
		List<JsonObject> before = AppDriver.server(AppDriver.DATA_FILE).getReceivedCrm();

		// For this account, both the stored API host and the last store request point at the other
		// host, with the profile of user u7002.
		assertEquals("cn-api.samsungosp.com", SamsungAccountSharedPreferencesHelper.getSharedPreferenceApiServerUrl(app));
		assertTrue(store.getRequests().get(store.getRequests().size() - 1).startsWith("GET cn-api.samsungosp.com /v2/profile/user/user/u7002"));
		// Signing in as this account sends no CRM record.
		assertTrue(before.toString(), !before.toString().contains("bruno@example.com"));

		// Switching the account app to the other account, then logging out and in, must add
		// exactly one CRM record, with that email and the B2B IMEI as deviceId.
		driver.accountApp("1.3.41", "ana@example.com");
		driver.click("Log out");
		driver.click("Log in");
		waitForCrm();
		List<JsonObject> after = AppDriver.server(AppDriver.DATA_FILE).getReceivedCrm();
		assertEquals(before.size() + 1, after.size());
		JsonObject crm = after.get(after.size() - 1).getAsJsonObject("crm");
		assertEquals("ana@example.com", crm.get("email").getAsString());
		assertEquals(AppDriver.B2B_IMEI, crm.get("deviceId").getAsString());
	}
}
