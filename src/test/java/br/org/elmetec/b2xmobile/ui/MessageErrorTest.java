/*
 * Checks that MessageErrorActivity returns to the list when it receives the SIM-card or
 * airplane-mode broadcast. The server is stopped before launch, so the device, whose terms are
 * accepted, lands on the error screen. The server is then restarted, and the broadcast is sent
 * with its boolean extra set to true. The test expects UserApplicationListActivity to be the
 * current screen afterwards.
 */
package br.org.elmetec.b2xmobile.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.ui.activity.MessageErrorActivity;
import br.org.elmetec.b2xmobile.ui.activity.UserApplicationListActivity;

/** The error screen's way back to the list: the broadcast telling the SIM card or airplane mode changed. */
@RunWith(RobolectricTestRunner.class)
public class MessageErrorTest {

	@AfterClass
	public static void stopServer() {
		AppDriver.stopServer();
	}

	@Test
	public void simCardBroadcastOpensTheAppListOnceTheTermsWereAccepted() throws Exception {
		AppDriver.server(AppDriver.DATA_FILE);
		AppDriver driver = new AppDriver().identity("351234567890131", "STUB-B2B-PARTIAL", "R58M00000").grantAllBut()
				.termsState(220);
		// Stopped after the driver is built and before launch, so only the launch itself fails to
		// reach the server.
		AppDriver.stopServer();
		driver.launch();
		assertEquals(MessageErrorActivity.class, driver.current().getClass());

		// Started again before the broadcast, so the list can load its data.
		AppDriver.server(AppDriver.DATA_FILE);
		// The same constant serves as both the intent action and the extra's key.
		driver.broadcast(new Intent(UiUtils.EXTRA_SIM_CARD_AND_AIRPLANE_MODE_STATE)
				.putExtra(UiUtils.EXTRA_SIM_CARD_AND_AIRPLANE_MODE_STATE, true));

		assertEquals(UserApplicationListActivity.class, driver.current().getClass());
	}
}
