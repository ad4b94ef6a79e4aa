package br.org.elmetec.b2xmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import br.org.elmetec.b2xmobile.stub.CustomizationServer;

/**
 * Runs the app from its launcher, with the server stand-in, and shows each screen: its visible
 * texts (clickable ones in brackets) on the console and a PNG under target/screens/, then each
 * intent the app sent to another app or to the system ("[opens] ..."), each notification posted
 * ("[notification] ...") and the toast shown since the last screen.
 *
 * mvn test -Dtest=Start [-Dstart.data=stubs/server/data.json] [-Dstart.imei=351234567890123]
 * [-Dstart.model=STUB-B2B] [-Dstart.serial=R58M00000] [-Dstart.tablet=true]
 * [-Dstart.deny=android.permission.READ_PHONE_STATE] [-Dstart.server=off]
 * [-Dstart.actions="Next;back;menu;dialog:OK;grant"]
 * [-Dstart.installed=br.org.elmetec.stub.sheets:1] [-Dstart.network=mobile] [-Dstart.noapk=111]
 * [-Dstart.admin=refuse] [-Dstart.store=off|down] [-Dstart.account=ana@example.com|none]
 * [-Dstart.accountApp=1.3.41|off] [-Dstart.screen=samsungapps.SamsungAccountControllerActivity]
 *
 * Actions, run in order after the launch: a button's text or id name to click, "back", "menu"
 * (the help icon), "grant" (grants what was denied and comes back to the screen) and "dialog:TEXT"
 * (a dialog's button). Also "tap:TEXT" (the clickable view holding TEXT on screen: a tab, an app,
 * a list row), "tap:TEXT/ID" (the view ID nearest TEXT, e.g. tap:Nuvem/chckSelected) and
 * "type:ID=TEXT" (a field's text). start.installed makes packages (comma-separated, each with its versionCode) installed.
 * "launch" starts the app again from its launcher, as a new process on the same device.
 * start.network names the connected networks (default "wifi,mobile"; "none" for none); the stand-in
 * serves an APK for every app of the data but those start.noapk names; start.admin=refuse refuses
 * the device-admin request.
 *
 * The store and account API stand-in runs beside the server one unless start.store=off (down:
 * the API servers only, the store's calls fail); the
 * account app's stand-in is installed (start.accountApp: its version, or off) and signed in with
 * start.account (default the data file's first account; none: no account). start.screen starts
 * that activity of the app (class name after the package) instead of the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private int screen;
	private int toasts;
	private int opened;
	private List<String> notifications = new ArrayList<String>();

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("start.tablet")) {
			RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
		}
		if (!"off".equals(System.getProperty("start.server"))) {
			CustomizationServer server = AppDriver.server(System.getProperty("start.data", AppDriver.DATA_FILE));
			server.writeApks();
			for (String id : System.getProperty("start.noapk", "").split(",")) {
				new File(server.getFilesDir(), id + ".apk").delete();
			}
			if (!"off".equals(System.getProperty("start.store"))) {
				AppDriver.store().setStoreUp(!"down".equals(System.getProperty("start.store")));
			}
		}
		String network = System.getProperty("start.network", "wifi,mobile");
		AppDriver driver = new AppDriver()
				.identity(System.getProperty("start.imei", AppDriver.B2B_IMEI),
						System.getProperty("start.model", "STUB-B2B"), System.getProperty("start.serial", "R58M00000"))
				.grantAllBut(System.getProperty("start.deny", "").split(","))
				.platformPermissions()
				.enterpriseInstalling()
				.network(network.contains("wifi"), network.contains("mobile"));
		driver.acceptDeviceAdmin(!"refuse".equals(System.getProperty("start.admin")));
		for (String p : System.getProperty("start.installed", "").split(",")) {
			if (p.contains(":")) {
				driver.installed(p.split(":")[0], Integer.parseInt(p.split(":")[1]), p.split(":")[1]);
			}
		}
		accountApp(driver);
		String screen = System.getProperty("start.screen");
		if (screen != null) {
			driver.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), "br.org.elmetec.b2xmobile." + screen), null, -1);
		} else {
			driver.launch();
		}
		show(driver, "launch");
		String actions = System.getProperty("start.actions", "");
		for (String action : actions.split(";")) {
			action = action.trim();
			if (action.isEmpty()) {
				continue;
			}
			if (action.equals("back")) {
				driver.back();
			} else if (action.equals("launch")) {
				driver = new AppDriver();
				opened = 0;
				driver.acceptDeviceAdmin(!"refuse".equals(System.getProperty("start.admin")));
				accountApp(driver);
				driver.launch();
			} else if (action.equals("menu")) {
				driver.menu(R.id.actionbar_help);
			} else if (action.equals("grant")) {
				driver.grantAllBut();
				driver.comeBack();
			} else if (action.startsWith("tap:")) {
				String[] target = action.substring("tap:".length()).split("/");
				if (target.length > 1) {
					driver.tap(target[0], target[1]);
				} else {
					driver.tap(target[0]);
				}
			} else if (action.startsWith("type:")) {
				String[] field = action.substring("type:".length()).split("=", 2);
				driver.type(field[0], field[1]);
			} else if (action.startsWith("dialog:")) {
				Dialog dialog = driver.dialog();
				if (dialog == null) {
					throw new AssertionError("No dialog to answer");
				}
				driver.click(action.substring("dialog:".length()));
			} else {
				driver.click(action);
			}
			show(driver, action);
		}
		AppDriver.stopStore();
		AppDriver.stopServer();
	}

	/** The account app's stand-in, as start.accountApp and start.account say. */
	private static void accountApp(AppDriver driver) {
		String version = System.getProperty("start.accountApp", "1.3.41");
		if (!"off".equals(version)) {
			String account = System.getProperty("start.account", "ana@example.com");
			driver.accountApp(version, "none".equals(account) ? null : account);
		}
	}

	private void show(AppDriver driver, String action) throws Exception {
		screen++;
		driver.settleImages();
		Activity activity = driver.current();
		String name = String.format("%02d-%s", screen, activity == null ? "none" : activity.getClass().getSimpleName());
		File png = new File("target/screens/" + name + ".png");
		driver.savePng(png);
		System.out.println("== after " + action + " (" + png + ")");
		System.out.println(driver.screenText());
		// What the app asked of other apps or of the system since the last screen
		for (; opened < driver.external.size(); opened++) {
			Intent intent = driver.external.get(opened);
			String target;
			if (intent.getComponent() != null) {
				target = intent.getComponent().getPackageName();
			} else {
				target = intent.getAction();
				target += intent.getData() == null ? "" : " " + intent.getData();
				target += intent.getType() == null ? "" : " " + intent.getType();
			}
			System.out.println("[opens] " + target);
		}
		// Notifications posted or changed since the last screen
		List<String> posted = new ArrayList<String>();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			posted.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		for (String notification : posted) {
			if (!notifications.contains(notification)) {
				System.out.println("[notification] " + notification);
			}
		}
		notifications = posted;
		// A toast shown since the last screen
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
	}
}
