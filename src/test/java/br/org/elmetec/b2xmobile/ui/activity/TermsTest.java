/*
 * Tests the terms screen reached by launching and clicking Next on the welcome screen. It checks
 * which boxes enable Agree, which screen each device ends on, the state saved in B2XPreferences,
 * and the statuses the server receives. It also checks how the full texts open: in their own
 * activity on a phone, and inline in a WebView on a tablet. setUp starts the server before each
 * test. newDriver replaces the driver field that every helper uses, so the helpers always act on
 * the latest driver.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.enterprise.EnterpriseDeviceManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.stub.CustomizationServer;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Repository;

/**
 * The terms step, from the launch: ticking, agreeing, declining and reading the full texts.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

	private CustomizationServer server;
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.server(AppDriver.DATA_FILE);
	}

	@Test
	public void b2bAgreeWaitsForBothBoxesThenOpensAppList() throws Exception {
		Activity terms = toTerms(AppDriver.B2B_IMEI, "STUB-B2B");
		View agree = terms.findViewById(R.id.btnAgree);
		// On a B2B device Agree starts disabled. The partner box appears only after the first box
		// is ticked, Agree needs both boxes, and unticking the partner box disables Agree again.
		assertFalse(agree.isEnabled());
		assertEquals(View.GONE, terms.findViewById(R.id.not_partner_layout).getVisibility());

		driver.click("chkAcceptSamsungDisclaimer");
		assertEquals(View.VISIBLE, terms.findViewById(R.id.partnerDisclaimerLayout).getVisibility());
		assertFalse(agree.isEnabled());
		driver.click("chkAcceptPartnerDisclaimer");
		assertTrue(agree.isEnabled());
		driver.click("chkAcceptPartnerDisclaimer");
		assertFalse(agree.isEnabled());
		driver.click("chkAcceptPartnerDisclaimer");

		agreeOpensAppList("btnAgree");
		// The whole int is compared, so any extra or missing bit in the saved state fails the
		// test.
		assertEquals(4 | 8 | 16 | 64 | 128, state());
	}

	@Test
	public void b2cAgreeNeedsOnlyTheTermsOfUse() throws Exception {
		Activity terms = toTerms("359999999999999", "STUB-B2C");
		driver.click("chkAcceptSamsungDisclaimer");
		assertEquals(View.GONE, terms.findViewById(R.id.not_partner_layout).getVisibility());
		// On the B2C model the first box alone enables Agree, and the not-a-partner option stays
		// hidden.
		assertTrue(terms.findViewById(R.id.btnAgree).isEnabled());

		agreeOpensAppList("btnAgree");
		assertEquals(4 | 8 | 64, state());
	}

	@Test
	public void notAPartnerDeviceSendsStatus4AndEndsOnNoCustomization() throws Exception {
		Activity terms = toTerms(AppDriver.B2B_IMEI, "STUB-B2B");
		driver.click("chkAcceptSamsungDisclaimer");
		driver.click("chkAcceptPartnerDisclaimer");
		driver.click("chkNotAPartnerDevice");
		// Ticking not-a-partner unticks the partner box. Agreeing then sends exactly one status,
		// 4, and ends on the error screen.
		assertFalse(((CheckBox) terms.findViewById(R.id.chkAcceptPartnerDisclaimer)).isChecked());
		int sent = server.getReceivedStatus().size();

		driver.click("btnAgree");

		assertEquals(4 | 8 | 32 | 64 | 256, state());
		assertEquals(Arrays.asList(4), statusesSince(sent));
		assertEquals(MessageErrorActivity.class, driver.current().getClass());
		assertTrue(driver.screenText().contains(terms.getString(R.string.txt_no_device_customization)));
	}

	@Test
	public void b2bDeclineSendsStatus5Or6AndQuits() throws Exception {
		toTerms(AppDriver.B2B_IMEI, "STUB-B2B");
		int sent = server.getReceivedStatus().size();

		// Decline shows a dialog with the wizard message, and OK closes the app.
		driver.click("btnDecline");
		assertNotNull(driver.dialog());
		assertTrue(driver.screenText().contains(driver.current().getString(R.string.txt_access_myapps_wizard)));
		driver.click("OK");
		assertEquals(null, driver.current());

		// Back later: straight to the terms, which are declined after the first box.
		newDriver(AppDriver.B2B_IMEI, "STUB-B2B").launch();
		assertEquals(SamsungDisclaimerActivity.class, driver.current().getClass());
		driver.click("chkAcceptSamsungDisclaimer");
		driver.click("btnDecline");
		// The first decline sent 5 and the later one, after only the first box, sent 6, so the
		// statuses received since the count are [5, 6].
		assertEquals(Arrays.asList(5, 6), statusesSince(sent));
	}

	@Test
	@Config(qualifiers = "pt-rBR")
	public void phoneOpensEachFullTextOnItsOwnScreen() throws Exception {
		Activity terms = toTerms(AppDriver.B2B_IMEI, "STUB-B2B");
		driver.click("btnSamsungDisclaimer");
		Activity content = driver.current();
		assertEquals(DisclaimerContentActivity.class, content.getClass());
		String page = page(content);
		assertTrue(page, page.contains("Termos de uso (texto provisório)"));
		assertTrue(page.contains("B2Xmobile.finishActivity()"));

		// The page's button.
		WebView web = (WebView) content.findViewById(R.id.webViewDisclaimer);
		((WebAppInterface) shadowOf(web).getJavascriptInterface("B2Xmobile")).finishActivity();
		driver.settle();
		assertSame(terms, driver.current());

		driver.click("chkAcceptSamsungDisclaimer");
		driver.click("btnPartnerDisclaimer");
		assertTrue(page(driver.current()).contains("Termos de uso do Parceiro Exemplo."));
		// Back from the partner page returns to the same instance, with the first box still
		// ticked.
		driver.back();
		assertSame(terms, driver.current());
		assertTrue(((CheckBox) terms.findViewById(R.id.chkAcceptSamsungDisclaimer)).isChecked());
	}

	@Test
	public void tabletShowsTheTextsInline() throws Exception {
		// Sets the tablet qualifiers at run time, before the launch, instead of through @Config.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
		Activity terms = toTerms(AppDriver.B2B_IMEI, "STUB-B2B");
		// On a tablet the button that opens a separate text screen is hidden, and the first text
		// loads into the terms screen's own WebView.
		assertEquals(View.GONE, terms.findViewById(R.id.menu_button_disclaimer).getVisibility());
		assertTrue(page(terms).contains("Terms of use (placeholder)"));

		driver.click("chkAcceptSamsungDisclaimer");
		driver.click("btnPartnerDisclaimer");
		assertSame(terms, driver.current());
		assertTrue(page(terms).contains("Parceiro Exemplo terms of use."));
		assertEquals(View.VISIBLE, terms.findViewById(R.id.partner_welcome).getVisibility());

		driver.click("chkAcceptPartnerDisclaimer");
		agreeOpensAppList("btnAgreeFramelayout");
	}

	@Test
	public void tabletPartnerTermsComeFromTheSavedStateWhenTheRepositoryHasNone() throws Exception {
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
		Activity terms = toTerms(AppDriver.B2B_IMEI, "STUB-B2B");
		Bundle saved = new Bundle();
		// Saves the terms activity's state, clears the repository's device type, and rebuilds the
		// activity from the bundle. The partner text can then only come from the saved state.
		new Instrumentation().callActivityOnSaveInstanceState(terms, saved);
		Repository.setDeviceType(null);

		Activity restored = Robolectric.buildActivity(SamsungDisclaimerActivity.class).setup(saved).get();
		restored.findViewById(R.id.btnPartnerDisclaimer).performClick();

		assertTrue(page(restored).contains("Parceiro Exemplo terms of use."));
		assertEquals(View.VISIBLE, restored.findViewById(R.id.partner_welcome).getVisibility());
	}

	/**
	 * Replaces the driver field as well as returning the new driver.
	 */
	private AppDriver newDriver(String imei, String model) throws Exception {
		driver = new AppDriver().identity(imei, model, "R58M00000").grantAllBut()
				.enterprise(new EnterpriseDeviceManager());
		return driver;
	}

	/** Launches the app and goes past the welcome screen. */
	private Activity toTerms(String imei, String model) throws Exception {
		newDriver(imei, model).launch();
		driver.click("Next");
		assertEquals(SamsungDisclaimerActivity.class, driver.current().getClass());
		return driver.current();
	}

	private void agreeOpensAppList(String button) {
		driver.click(button);
		assertEquals(UserApplicationListActivity.class, driver.current().getClass());
	}

	/**
	 * Reads the saved state from a new B2XPreferences object each time.
	 */
	private static int state() {
		return new B2XPreferences(RuntimeEnvironment.getApplication()).getState();
	}

	/**
	 * Collects customizationStatus.status from each status received at index from or later. For
	 * example, with from = 3 and 5 statuses received, it returns the codes of entries 3 and 4.
	 */
	private List<Integer> statusesSince(int from) {
		List<Integer> codes = new ArrayList<Integer>();
		List<JsonObject> received = server.getReceivedStatus();
		for (JsonObject status : received.subList(from, received.size())) {
			codes.add(status.getAsJsonObject("customizationStatus").get("status").getAsInt());
		}
		return codes;
	}

	/**
	 * Returns the data last passed to loadDataWithBaseURL on the activity's disclaimer WebView.
	 */
	private static String page(Activity activity) {
		WebView web = (WebView) activity.findViewById(R.id.webViewDisclaimer);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
