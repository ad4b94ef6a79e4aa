/*
 * Drives the list screen through AppDriver and also provides helpers that other UI tests import.
 * open configures a device identity, permissions, a terms state and one installed package, then
 * launches and waits for images. openList adds the step of dismissing the instructions dialog that
 * the list shows first. assertLoaded and text check views found by their id names. The tests run
 * with the default phone configuration and with the TABLET qualifiers, covering tabs or the
 * category list, selection rules, the partner password, and the error screen for a device with no
 * customization.
 */
package br.org.elmetec.b2xmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.enterprise.EnterpriseDeviceManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.ui.activity.MessageErrorActivity;

/**
 * The application list from the start, phone and tablet: a partly customized B2B
 * device whose user accepted the terms (state 220) opens straight on the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppListTest {

	static final String TABLET = "w1280dp-h800dp-land-mdpi";

	@AfterClass
	public static void stopServer() {
		AppDriver.stopServer();
	}

	/** Starts the app on the device, its terms in the given state, Planilhas installed at version 1. */
	static AppDriver open(String imei, String model, int state) throws Exception {
		// The server is started from the data file before the driver launches, so the launch finds
		// it running.
		AppDriver.server(AppDriver.DATA_FILE);
		AppDriver driver = new AppDriver().identity(imei, model, "R58M00000").grantAllBut()
				.enterprise(new EnterpriseDeviceManager()).termsState(state)
				.installed("br.org.elmetec.stub.sheets", 1, "1");
		driver.launch();
		// Lets pending image loads finish, so assertLoaded sees downloaded pictures rather than
		// the placeholder.
		driver.settleImages();
		return driver;
	}

	static AppDriver openList() throws Exception {
		// With state 220 the launch goes directly to the list, whose first view is the
		// instructions dialog.
		AppDriver driver = open("351234567890131", "STUB-B2B-PARTIAL", 220);
		assertTrue(driver.dialog() instanceof InstructionsDialog);
		// Tapping the overlay dismisses the dialog, and the null check proves that no other dialog
		// is left on top.
		driver.tap("overlay");
		assertNull(driver.dialog());
		return driver;
	}

	/** The picture came from the server stand-in (96 px), not the "unavailable" placeholder. */
	static void assertLoaded(View image) {
		// 96 is the width of the server's pictures. The casts fail if the view is not an ImageView
		// holding a bitmap drawable.
		assertEquals(96, ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth());
	}

	/**
	 * Finds the view with this id name on the current screen and returns its text as a String.
	 */
	static String text(AppDriver driver, String idName) {
		return ((TextView) driver.onScreen(idName)).getText().toString();
	}

	@Test
	public void phoneShowsTabsAppsLabelsAndSelection() throws Exception {
		AppDriver driver = openList();
		ActionBar bar = driver.current().getActionBar();
		List<String> tabs = new ArrayList<String>();
		// Collects the tab labels in order, so the list comparison checks both the names and their
		// order.
		for (int i = 0; i < bar.getTabCount(); i++) {
			tabs.add(bar.getTabAt(i).getText().toString());
		}
		assertEquals(Arrays.asList("Parceiro", "Featured", "Ferramentas", "Produtividade"), tabs);

		// An app checked on the Featured page shows checked on its own category's page.
		driver.tap("Featured");
		assertLoaded(driver.near("Free cloud", "benefit_image"));
		// Checking Nuvem on the Featured page must show it as checked on the Ferramentas page. The
		// second tap unchecks it, so checkSelection starts with nothing extra selected.
		driver.tap("Nuvem", "chckSelected");
		driver.tap("Ferramentas");
		assertTrue(((CheckBox) driver.near("Nuvem", "chckSelected")).isChecked());
		driver.tap("Nuvem", "chckSelected");

		driver.tap("Produtividade");
		checkSelection(driver);

		// The instructions show once.
		driver.launch();
		int shown = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			shown += dialog instanceof InstructionsDialog ? 1 : 0;
		}
		assertEquals(1, shown);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletShowsCategoriesAppsAndDetailsBeside() throws Exception {
		AppDriver driver = openList();
		ListView categories = (ListView) driver.onScreen("lstCategories");
		// The four categories match the four phone tabs, and position 2 is Ferramentas.
		assertEquals(4, categories.getCount());
		assertEquals("Ferramentas", categories.getItemAtPosition(2));

		driver.tap("Ferramentas");
		// The chosen category is the highlighted one.
		assertEquals(driver.current().getResources().getColor(R.color.categories_title_text_pressed_color),
				((TextView) driver.onScreen("Ferramentas")).getCurrentTextColor());
		assertEquals("Ferramentas", text(driver, "selectedCategoryTitle"));
		assertLoaded(driver.near("Free cloud", "benefit_image"));
		// Before any app is tapped, the details pane beside the list already shows Digitalizador;
		// tapping Nuvem replaces it.
		assertEquals("Digitalizador", text(driver, "txtTitle"));
		driver.tap("Nuvem");
		assertEquals("Nuvem", text(driver, "txtTitle"));

		driver.tap("Produtividade");
		checkSelection(driver);
	}

	/** On Produtividade: Planilhas is at an older version, Notas is mandatory. */
	private void checkSelection(AppDriver driver) {
		assertEquals(View.VISIBLE, driver.near("Planilhas", "updatedLabelLayout").getVisibility());
		assertLoaded(driver.near("Planilhas", "imageView"));
		// Only the mandatory Notas starts selected, so the label is singular.
		assertEquals("Install selected app", text(driver, "btnInstallSelected"));
		driver.tap("Planilhas", "chckSelected");
		// Selecting Planilhas makes two apps selected, so the label becomes plural; unchecking it
		// brings the singular label back.
		assertEquals("Install selected apps", text(driver, "btnInstallSelected"));
		driver.tap("Planilhas", "chckSelected");
		assertEquals("Install selected app", text(driver, "btnInstallSelected"));

		// Tapping a mandatory app shows a toast, leaves it checked, and does not change the
		// button's label.
		driver.tap("Notas", "chckSelected");
		assertEquals("This app is mandatory", ShadowToast.getTextOfLatestToast());
		assertTrue(((CheckBox) driver.near("Notas", "chckSelected")).isChecked());
		assertEquals("Install selected app", text(driver, "btnInstallSelected"));
	}

	@Test
	public void phonePartnerCategoryAsksForItsPassword() throws Exception {
		enterPartnerPassword(openList());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletPartnerCategoryAsksForItsPassword() throws Exception {
		enterPartnerPassword(openList());
	}

	private void enterPartnerPassword(AppDriver driver) {
		// The partner category opens first and shows a password form instead of its apps.
		assertEquals(View.VISIBLE, driver.onScreen("ln_authentication").getVisibility());
		driver.type("edtPassword", "4321");
		driver.tap("btnOk");
		// A wrong password shows the error and keeps the partner apps hidden.
		assertEquals("Wrong password", text(driver, "txt_error_pass"));
		assertFalse(driver.screenText().contains("Pedidos Parceiro"));

		// The right password replaces the form with the partner apps and their loaded icons.
		driver.type("edtPassword", "1234");
		driver.tap("btnOk");
		assertLoaded(driver.near("Pedidos Parceiro", "imageView"));
		driver.onScreen("Agenda Parceiro");
	}

	@Test
	public void phoneDeviceWithoutCustomizationGetsTheMessage() throws Exception {
		checkNoCustomization();
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletDeviceWithoutCustomizationGetsTheMessage() throws Exception {
		checkNoCustomization();
	}

	private void checkNoCustomization() throws Exception {
		// A different model with terms state 76 has no customization on the server, so the launch
		// ends on MessageErrorActivity with that message.
		AppDriver driver = open("351234567890149", "STUB-NONE", 76);
		assertTrue(driver.current() instanceof MessageErrorActivity);
		driver.onScreen("There is no customization for this device.");
	}
}
