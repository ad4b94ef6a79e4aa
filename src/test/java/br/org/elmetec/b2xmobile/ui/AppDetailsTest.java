/*
 * Exercises the app-details screen through AppDriver, starting from the list that
 * AppListTest.openList opens, on a phone and, with the TABLET qualifiers, on a tablet. Each test
 * taps a category and then an app, and checks the description, rating or benefit views. It then
 * hands an image to openViewer, which opens the viewer, checks the file the viewer received, and
 * returns to the list activity. Both tests reuse AppListTest's helpers, so any change there
 * affects these tests too.
 */
package br.org.elmetec.b2xmobile.ui;

import static br.org.elmetec.b2xmobile.ui.AppListTest.assertLoaded;
import static br.org.elmetec.b2xmobile.ui.AppListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.ui.activity.ScreenshotViewerActivity;
import br.org.elmetec.b2xmobile.ui.activity.UserApplicationListActivity;

/** An app's details: screenshots, more and less, rating, benefit, the screenshot viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDetailsTest {

	@AfterClass
	public static void stopServer() {
		// Runs once after the class's last test; each test sets up the server itself through
		// openList.
		AppDriver.stopServer();
	}

	@Test
	public void phoneDetailsShowScreenshotsMoreLessAndRating() throws Exception {
		AppDriver driver = AppListTest.openList();
		driver.tap("Ferramentas");
		driver.tap("Digitalizador");
		assertEquals("Digitalizador", text(driver, "txtTitle"));

		String description = text(driver, "txtDescription");
		// The collapsed description is cut and ends with an ellipsis, while the expanded one ends
		// with the full text's last sentence. Collapsing again must give back exactly the first
		// string.
		assertTrue(description.endsWith("...\n"));
		driver.click("hideShowDescription");
		assertTrue(text(driver, "txtDescription").endsWith("mesmo sem conexão.\n"));
		assertTrue(driver.screenText().contains("Version 3\n"));
		driver.click("hideShowDescription");
		assertEquals(description, text(driver, "txtDescription"));
		// After the second toggle the extra-info container is GONE again, not merely invisible.
		assertEquals(View.GONE, driver.current().findViewById(R.id.moreInfoContainer).getVisibility());

		// Five stars share the bar's width.
		ViewGroup rating = (ViewGroup) driver.onScreen("rating");
		assertEquals(5, rating.getChildCount());
		// The delta of 1 allows a one-pixel rounding gap between the fifth star's right edge and
		// the bar's width.
		assertEquals(rating.getWidth(), rating.getChildAt(4).getRight(), 1);

		ViewGroup gallery = (ViewGroup) driver.onScreen("galleryScreenShots");
		assertEquals(2, gallery.getChildCount());
		assertLoaded(gallery.getChildAt(1));
		// The screenshot at index 1 is the second one, so the viewer must receive a path ending in
		// its file, 121_shot2.png.
		openViewer(driver, gallery.getChildAt(1), "121_shot2.png");

		// Back shows the category's page again, under its tabs.
		driver.back();
		// Four tabs show that back returned to the tabbed phone list, with the app still listed in
		// its category.
		assertEquals(4, driver.current().getActionBar().getTabCount());
		driver.onScreen("Digitalizador");
	}

	@Test
	@Config(qualifiers = AppListTest.TABLET)
	public void tabletDetailsShowTheBenefitAndItsBanner() throws Exception {
		AppDriver driver = AppListTest.openList();
		driver.tap("Ferramentas");
		driver.tap("Nuvem");
		// On this tablet page the rating keeps its space (INVISIBLE), and the benefit text takes
		// none (GONE) until hideShowBenefit is tapped.
		assertEquals(View.INVISIBLE, driver.current().findViewById(R.id.rating).getVisibility());
		assertEquals(View.GONE, driver.current().findViewById(R.id.benefitDescription).getVisibility());
		driver.tap("hideShowBenefit");
		assertEquals("50 GB free for a year.", text(driver, "benefitDescription"));
		driver.tap("Less");
		// Tapping "Less" collapses the benefit again and turns the toggle's label back to "More".
		assertEquals("More", text(driver, "hideShowBenefit"));

		View banner = driver.onScreen("benefitBanner");
		assertLoaded(banner);
		openViewer(driver, banner, "122_banner.png");
	}

	/**
	 * Clicks the image and lets images load. It then checks that the viewer activity was started
	 * with an EXTRA_IMG ending in the given file name and shows a loaded picture. The viewer's
	 * Back must return to UserApplicationListActivity, so callers can go on working on the list
	 * afterwards.
	 */
	private void openViewer(AppDriver driver, View image, String file) {
		image.performClick();
		driver.settleImages();
		assertTrue(driver.current() instanceof ScreenshotViewerActivity);
		assertTrue(driver.current().getIntent().getStringExtra(ScreenshotViewerActivity.EXTRA_IMG).endsWith(file));
		assertLoaded(driver.onScreen("imgScreenshot"));
		driver.click("Back");
		assertTrue(driver.current() instanceof UserApplicationListActivity);
	}
}
