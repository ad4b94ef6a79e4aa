package br.org.elmetec.b2xmobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import br.org.elmetec.b2xmobile.AppDriver;
import br.org.elmetec.b2xmobile.stub.CustomizationServer;
import br.org.elmetec.b2xmobile.util.Utils;

/** Job 11: a status sent offline is kept in status.json and sent by the retry once online. */
@RunWith(RobolectricTestRunner.class)
public class SendStatusServiceTest {

	@Test
	public void offlineStatusIsSavedAndTheRetrySendsItOnline() throws Exception {
		CustomizationServer server = AppDriver.server(AppDriver.DATA_FILE);
		int sent = server.getReceivedStatus().size();
		AppDriver driver = new AppDriver().identity(AppDriver.B2B_IMEI, "STUB-B2B", "R58M00000").grantAllBut()
				.network(false, false);
		Context context = RuntimeEnvironment.getApplication();

		Utils.sendStatusToServer(context, SendStatusService.CONFIG_INCOMPLETE);
		driver.settle();

		String saved = new String(Files.readAllBytes(new File(context.getFilesDir(), "status.json").toPath()), "UTF-8");
		assertTrue(saved, saved.contains("\"status\":2") && saved.contains(AppDriver.B2B_IMEI));
		Thread.sleep(300);
		assertEquals(sent, server.getReceivedStatus().size());

		driver.network(true, false).fireAlarms(SendStatusService.class);
		for (int i = 0; i < 100 && server.getReceivedStatus().size() == sent; i++) {
			Thread.sleep(50);
		}
		assertEquals(sent + 1, server.getReceivedStatus().size());
		assertTrue(server.getReceivedStatus().get(sent).toString().contains("\"status\":2"));
	}
}
