package br.org.elmetec.b2xmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import br.org.elmetec.b2xmobile.stub.AccountApp;
import br.org.elmetec.b2xmobile.stub.CustomizationServer;
import br.org.elmetec.b2xmobile.stub.StoreServer;
import br.org.elmetec.b2xmobile.ui.activity.CheckPermissionActivity;
import br.org.elmetec.b2xmobile.gcm.GCMUtilities;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.model.ApplicationList;
import br.org.elmetec.b2xmobile.model.DeviceInfo;
import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.samsungapps.webservice.WebServiceHelper;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.state.MachineState;
import br.org.elmetec.b2xmobile.ui.activity.state.MainState;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Repository;
import br.org.elmetec.b2xmobile.util.Utils;

/**
 * Plays Android's part for the app under Robolectric, and no more: the device's identity, the
 * permissions, the enterprise service, the activities and services the app starts, the answers of
 * the system's own screens, and a look at what is on the screen.
 */
public class AppDriver {

	public static final String DATA_FILE = "stubs/server/data.json";
	public static final String B2B_IMEI = "351234567890123";

	private static final String SERVER_KEY = "b2xmobile.server";
	private static CustomizationServer server;
	private static String serverData;

	private final android.app.Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	/** What the app asked of other apps and of the system, in order. */
	public final List<Intent> external = new ArrayList<Intent>();
	private boolean acceptDeviceAdmin = true;

	/**
	 * Each driver is a new process of the app: Robolectric keeps the app's static fields from one
	 * test to the next, so they are set back to what a fresh process has.
	 */
	public AppDriver() {
		try {
			setStatic(UiUtils.class, "isFirstFinish", true);
			setStatic(UiUtils.class, "toast", null);
			setStatic(Repository.class, "appList", new ArrayList<ApplicationList>());
			setStatic(Repository.class, "deviceType", new DeviceType());
			setStatic(Repository.class, "b2cCategories", new ArrayList<String>());
			setStatic(Repository.class, "hasNotPartnerDevice", false);
			setStatic(Repository.class, "featuredBenefitAppsList", new ApplicationList());
			setStatic(Repository.class, "successfullyInstalledApplicationList", new LinkedList<Application>());
			setStatic(Repository.class, "applicationAutoLaunchList", new LinkedList<Application>());
			setStatic(B2XPreferences.class, "applicationAutoLaunchList", null);
			setStatic(GCMUtilities.class, "isWaitingRegister", false);
			setStatic(GCMUtilities.class, "isWaitingUnregister", false);
			setStatic(GCMUtilities.class, "gcmSenderId", "");
			setStatic(GCMUtilities.class, "isRetryRegisterWhenHasInternetConnection", false);
			setStatic(GCMUtilities.class, "isRetrySendGCMId", false);
			setStatic(Utils.class, "notificationManager", null);
			setStatic(Utils.class, "alarmManager", null);
			setStatic(Utils.class, "pendingIntent", null);
			setStatic(WebServiceHelper.class, "samsungAppsHttpClient", null);
			setStatic(DeviceInfo.class, "instance", newInstance(DeviceInfo.class));
			setField(MachineState.getInstance(), "activityStopState", -1);
			setField(MachineState.getInstance(), "state", MainState.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
		setField(cls, name, value);
	}

	private static void setField(Object target, String name, Object value) throws ReflectiveOperationException {
		Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
		java.lang.reflect.Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target instanceof Class ? null : target, value);
	}

	private static <T> T newInstance(Class<T> cls) throws ReflectiveOperationException {
		java.lang.reflect.Constructor<T> constructor = cls.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	/** Starts the server stand-in on the port the app is set to, once per data file. */
	public static synchronized CustomizationServer server(String dataFile) throws IOException {
		if (server == null || !dataFile.equals(serverData)) {
			stopServer();
			// Listens on the port of ServerUrl in assets/cw_properties.properties.
			String serverUrl = Utils.readProperties(RuntimeEnvironment.getApplication()).getProperty("ServerUrl");
			int port = java.net.URI.create(serverUrl).getPort();
			// Test classes of another Robolectric sandbox have their own copy of this class; the
			// server one of them left running is known JVM-wide.
			Object other = System.getProperties().get(SERVER_KEY);
			if (other instanceof java.io.Closeable) {
				((java.io.Closeable) other).close();
			}
			for (int tries = 0; server == null; tries++) {
				try {
					server = CustomizationServer.start(port, dataFile);
				} catch (java.net.BindException e) {
					// The port of a server stopped a moment ago may not be free yet.
					if (tries == 50) {
						throw e;
					}
					sleep(100);
				}
			}
			serverData = dataFile;
			System.getProperties().put(SERVER_KEY, server);
		}
		return server;
	}

	public static synchronized void stopServer() {
		if (server != null) {
			server.stop();
			System.getProperties().remove(SERVER_KEY, server);
			server = null;
		}
	}

	/** Gives the device its identity, as DeviceInfo reads it. */
	public AppDriver identity(String imei, String model, String serial) {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId(imei);
		ShadowBuild.setModel(model);
		ShadowSystemProperties.override("ro.serialno", serial);
		// 512 MB free on the external storage.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
		return this;
	}

	/** The platform's runtime permissions among those the manifest asks for. */
	private static final List<String> DANGEROUS = java.util.Arrays.asList(Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

	/**
	 * Grants every permission the manifest asks for, but the given ones. The platform's permissions
	 * are made known to the package manager with their protection level, as on a device.
	 */
	public AppDriver grantAllBut(String... denied) throws Exception {
		List<String> skip = java.util.Arrays.asList(denied);
		for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions) {
			if (permission.startsWith("android.permission.")) {
				PermissionInfo info = new PermissionInfo();
				info.name = permission;
				info.protectionLevel = DANGEROUS.contains(permission) ? PermissionInfo.PROTECTION_DANGEROUS
						: PermissionInfo.PROTECTION_NORMAL;
				shadowOf(app.getPackageManager()).addPermissionInfo(info);
			}
			if (skip.contains(permission)) {
				shadowApp.denyPermissions(permission);
			} else {
				shadowApp.grantPermissions(permission);
			}
		}
		return this;
	}

	/** Registers the stand-in of android.app.enterprise as the "enterprise_policy" service. */
	public AppDriver enterprise(EnterpriseDeviceManager manager) {
		ShadowContextImpl shadowContext = org.robolectric.shadow.api.Shadow.extract(app.getBaseContext());
		shadowContext.setSystemService("enterprise_policy", manager);
		return this;
	}

	/** How the device-admin request is answered: accepted or refused. */
	public AppDriver acceptDeviceAdmin(boolean accept) {
		this.acceptDeviceAdmin = accept;
		return this;
	}

	/** Starts the app from its launcher and runs until it is quiet. */
	public Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app, CheckPermissionActivity.class);
		return start(intent, null, 0);
	}

	/** Runs an intent through the system, as a broadcast, a service or an activity would be. */
	public Activity start(Intent intent, Activity caller, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			answerSystem(intent, caller, requestCode);
			return current();
		}
		Class<? extends Activity> cls = classOf(component).asSubclass(Activity.class);
		Activity previous = current();
		if (previous != null) {
			controllerOf(previous).pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		activities.add(controller);
		controller.setup();
		Caller link = new Caller(caller, requestCode);
		callers.add(new Object[] { controller.get(), link });
		if (previous != null && previous != controller.get()) {
			controllerOf(previous).stop();
		}
		settle();
		return current();
	}

	private final List<Object[]> callers = new ArrayList<Object[]>();

	private static class Caller {
		final Activity activity;
		final int requestCode;

		Caller(Activity activity, int requestCode) {
			this.activity = activity;
			this.requestCode = requestCode;
		}
	}

	/** Answers an intent meant for another app or for the system. */
	private void answerSystem(Intent intent, Activity caller, int requestCode) {
		external.add(intent);
		if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(intent.getAction()) && caller != null) {
			if (acceptDeviceAdmin) {
				ComponentName admin = intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
				DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
				shadowOf(dpm).setActiveAdmin(admin);
			}
			shadowOf(caller).receiveResult(intent, acceptDeviceAdmin ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		}
		answerOtherApp(intent, caller);
	}

	/** Runs a service the app started: created, then given the start command. */
	public Service runService(Intent intent) {
		Class<? extends Service> cls = classOf(intent.getComponent()).asSubclass(Service.class);
		return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
	}

	@SuppressWarnings("unchecked")
	private static Class<?> classOf(ComponentName component) {
		try {
			return Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Idles the main looper until the app is quiet: AsyncTasks done, the activities and services
	 * it started started, results handed back and finished activities destroyed.
	 */
	public void settle() {
		int quiet = 0;
		for (int round = 0; round < 2000 && quiet < 3; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			// Robolectric keeps one list of the activities started (for a result or not) for all
			// activities: the last one started, finishing or not, is taken as the one that asked.
			Activity activity = activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
			ShadowActivity.IntentForResult forResult = activity == null ? null : shadowOf(activity).getNextStartedActivityForResult();
			if (forResult != null) {
				shadowApp.getNextStartedActivity();
				start(forResult.intent, activity, forResult.requestCode);
				busy = true;
			}
			busy |= answerPermissionRequest();
			// Robolectric hands the last started activity back first: start them in their order.
			List<Intent> started = new ArrayList<Intent>();
			for (Intent next; (next = shadowApp.getNextStartedActivity()) != null;) {
				started.add(0, next);
			}
			for (Intent next : started) {
				start(next, null, -1);
				busy = true;
			}
			Intent service = shadowApp.getNextStartedService();
			if (service != null) {
				runService(service);
				busy = true;
			}
			busy |= destroyFinished();
			if (asyncBusy()) {
				busy = true;
				sleep(20);
			}
			if (busy) {
				quiet = 0;
			} else {
				quiet++;
				sleep(30);
			}
		}
	}

	private ShadowActivity.PermissionsRequest answeredRequest;

	/** Answers a runtime permission request as the user would: what is not granted is denied. */
	private boolean answerPermissionRequest() {
		Activity activity = current();
		ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
		if (request == null || request == answeredRequest) {
			return false;
		}
		answeredRequest = request;
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			results[i] = app.checkCallingOrSelfPermission(request.requestedPermissions[i]);
		}
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		return true;
	}

	private static boolean asyncBusy() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
	}

	private boolean destroyFinished() {
		boolean any = false;
		for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(activities)) {
			Activity activity = controller.get();
			if (activity.isFinishing()) {
				activities.remove(controller);
				for (Object[] link : callers) {
					Caller caller = (Caller) link[1];
					if (link[0] == activity && caller.activity != null && caller.requestCode >= 0) {
						shadowOf(caller.activity).receiveResult(activity.getIntent(),
								shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
					}
				}
				Activity front = current();
				if (front != null && front != activity && activities.indexOf(controllerOf(front)) == activities.size() - 1) {
					controller.pause();
					controllerOf(front).restart().resume();
				}
				controller.pause().stop().destroy();
				any = true;
			}
		}
		return any;
	}

	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (ActivityController<? extends Activity> controller : activities) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		return null;
	}

	/** The activity on top, or null when none is left. */
	public Activity current() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).get().isFinishing()) {
				return activities.get(i).get();
			}
		}
		return null;
	}

	/** The dialog showing on top, or null. */
	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Clicks the visible view whose text, or id name, is the given one, in a dialog first. */
	public void click(String label) {
		View view = find(label, false);
		if (view == null) {
			throw new AssertionError("Nothing to click named \"" + label + "\" on\n" + screenText());
		}
		view.performClick();
		settle();
	}

	/** Brings the screen on top back, as after a visit to another app. */
	public void comeBack() {
		controllerOf(current()).pause().stop().restart().resume();
		settle();
	}

	public void back() {
		current().onBackPressed();
		settle();
	}

	public void menu(int itemId) {
		shadowOf(current()).clickMenuItem(itemId);
		settle();
	}

	/**
	 * The visible view with the given text or id name, in a dialog first, else null; onScreen: also
	 * shown on the screen, not on a page beside it.
	 */
	private View find(String label, boolean onScreen) {
		List<View> roots = windows();
		Collections.reverse(roots);
		for (View root : roots) {
			View found = find(root, label, onScreen);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private View find(View view, String label, boolean onScreen) {
		if (view.getVisibility() != View.VISIBLE || (onScreen && !view.getGlobalVisibleRect(new android.graphics.Rect()))) {
			return null;
		}
		if ((view.getId() > 0 && label.equals(idName(view.getId())))
				|| (view instanceof TextView && label.equalsIgnoreCase(((TextView) view).getText().toString().trim()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), label, onScreen);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private String idName(int id) {
		try {
			return app.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The visible texts of the screen on top and of its dialog, a line each. */
	public String screenText() {
		StringBuilder text = new StringBuilder();
		Activity activity = current();
		text.append("[").append(activity == null ? "no screen" : activity.getClass().getSimpleName()).append("]\n");
		if (activity != null) {
			texts(activity.getWindow().getDecorView(), text);
		}
		if (dialog() != null) {
			text.append("[dialog]\n");
			texts(dialog().getWindow().getDecorView(), text);
		}
		return text.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				out.append(view.isClickable() ? "(" + text + ")" : text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the screen on top, and its dialog, into a PNG file. */
	public void savePng(File file) throws IOException {
		List<View> views = windows();
		if (views.isEmpty()) {
			return;
		}
		View root = views.get(0);
		int width = Math.max(root.getWidth(), 1);
		int height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View view : views) {
			canvas.save();
			canvas.translate((width - view.getWidth()) / 2f, (height - view.getHeight()) / 2f);
			view.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Marks the device's first-run setup as finished, as persist.sys.setupwizard reads on a set-up device. */
	public AppDriver setupFinished() {
		ShadowSystemProperties.override("persist.sys.setupwizard", "FINISH");
		return this;
	}

	/** Sends a broadcast as the system does, to the receivers the manifest declares, then settles. */
	public void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		settle();
	}

	/** Fires the alarms set for the given component, as when their time comes, then settles; the number fired. */
	public int fireAlarms(Class<?> component) {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		int fired = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			ComponentName target = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent().getComponent();
			if (target != null && target.getClassName().equals(component.getName())) {
				shadowOf(alarms).fireAlarm(alarm);
				fired++;
			}
		}
		settle();
		return fired;
	}

	/**
	 * Idles the main looper until the condition holds, for work on threads settle() does not wait
	 * for (a service's own thread, an IntentService); false if it does not within ten seconds.
	 */
	public boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			sleep(20);
		}
		return false;
	}
	/**
	 * Sets the preference flags (B2XPreferences state) the welcome and terms screens leave behind,
	 * e.g. 220 for a B2B device whose user accepted both terms, 76 for any other.
	 */
	public AppDriver termsState(int state) {
		new B2XPreferences(app).setState(state);
		return this;
	}

	/** Makes the package manager know a package as installed at the given version. */
	public AppDriver installed(String packageName, int versionCode, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.versionName = versionName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		return this;
	}

	/**
	 * Settles, then waits (10 s at most) until every visible image the app tagged with its URL
	 * shows a picture: the image pool loads them on its own thread.
	 */
	public void settleImages() {
		settle();
		long end = System.currentTimeMillis() + 10000;
		while (waitingImages() && System.currentTimeMillis() < end) {
			sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		settle();
	}

	/** The windows showing, from the bottom: the screen, then the dialog over it. */
	private List<View> windows() {
		List<View> roots = new ArrayList<View>();
		if (current() != null) {
			roots.add(current().getWindow().getDecorView());
		}
		if (dialog() != null) {
			roots.add(dialog().getWindow().getDecorView());
		}
		return roots;
	}

	private boolean waitingImages() {
		for (View root : windows()) {
			if (waitingImage(root)) {
				return true;
			}
		}
		return false;
	}

	private static boolean waitingImage(View view) {
		if (view.getVisibility() == View.GONE) {
			return false;
		}
		if (view instanceof ImageView && view.getTag() instanceof String) {
			return ((ImageView) view).getDrawable() == null;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (waitingImage(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clicks the clickable view holding (or being) the view on screen whose text, or id name, is
	 * the given one, as a finger would: a tab, an app, a row of a list.
	 */
	public void tap(String label) {
		View view = onScreen(label);
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		frames();
		settleImages();
	}

	/** A second of frames, drawn as the screen would, so scrolls and animations end. */
	private void frames() {
		Canvas canvas = null;
		for (int i = 0; i < 60 && current() != null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
			View screen = current().getWindow().getDecorView();
			if (canvas == null) {
				// Screen-sized, as a smaller canvas would skip the views outside it.
				canvas = new Canvas(Bitmap.createBitmap(Math.max(screen.getWidth(), 1),
						Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888));
			}
			screen.draw(canvas);
		}
	}

	/** Clicks the view with the given id name nearest to the view on screen labelled label. */
	public void tap(String label, String idName) {
		near(label, idName).performClick();
		settleImages();
	}

	/** The view with the given id name nearest to the view on screen labelled label. */
	public View near(String label, String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		View view = onScreen(label);
		View target = null;
		while (target == null && view.getParent() instanceof View) {
			view = (View) view.getParent();
			target = view.findViewById(id);
		}
		if (target == null) {
			throw new AssertionError("No " + idName + " near \"" + label + "\"");
		}
		return target;
	}

	/** The view with the given text or id name that shows on the screen (not a page beside it). */
	public View onScreen(String label) {
		View found = find(label, true);
		if (found == null) {
			throw new AssertionError("Nothing named \"" + label + "\" on the screen\n" + screenText());
		}
		return found;
	}

	/** Types the text into the field on screen with the given id name, in place of its text. */
	public void type(String idName, String text) {
		((TextView) onScreen(idName)).setText(text);
		settle();
	}

	/** Connects or disconnects the Wi-Fi and the mobile network, the active one being Wi-Fi first. */
	public AppDriver network(boolean wifi, boolean mobile) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi);
		NetworkInfo mobileInfo = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, mobile);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
		shadowOf(connectivity).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
		return this;
	}

	/**
	 * Registers the enterprise stand-in as "enterprise_policy" with an install that, as on a device,
	 * also makes the installed APK's package and version known to the package manager.
	 */
	public AppDriver enterpriseInstalling() {
		return enterprise(new EnterpriseDeviceManager(new InstallingPolicy()));
	}

	/**
	 * The stand-in's install, then the package its APK's manifest names, read as a text manifest,
	 * with its activity and that activity's intent filter.
	 */
	private static class InstallingPolicy extends ApplicationPolicy {
		@Override
		public boolean installApplication(String apkFilePath, boolean installOnSDCard) {
			if (!super.installApplication(apkFilePath, installOnSDCard)) {
				return false;
			}
			try (ZipFile zip = new ZipFile(apkFilePath)) {
				String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
				PackageInfo info = new PackageInfo();
				info.packageName = attribute(manifest, "package");
				if (info.packageName != null) {
					info.versionName = attribute(manifest, "android:versionName");
					info.versionCode = Integer.parseInt(attribute(manifest, "android:versionCode"));
					ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
					packages.installPackage(info);
					Matcher activity = Pattern.compile("<activity android:name=\"([^\"]*)\"").matcher(manifest);
					if (activity.find()) {
						ComponentName component = new ComponentName(info.packageName, activity.group(1));
						IntentFilter filter = new IntentFilter();
						Matcher names = Pattern.compile("<(action|category) android:name=\"([^\"]*)\"").matcher(manifest);
						while (names.find()) {
							if (names.group(1).equals("action")) {
								filter.addAction(names.group(2));
							} else {
								filter.addCategory(names.group(2));
							}
						}
						packages.addActivityIfNotPresent(component);
						packages.addIntentFilterForActivity(component, filter);
					}
				}
				return true;
			} catch (IOException | RuntimeException e) {
				return false;
			}
		}

		private static String attribute(String xml, String name) {
			Matcher matcher = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(xml);
			return matcher.find() ? matcher.group(1) : null;
		}
	}

	/** The https port the store's and the API servers' fixed URLs use. */
	public static final int STORE_PORT = 443;

	private static StoreServer store;
	private AccountApp accountApp;

	/**
	 * Starts the store and API servers' stand-in for the running server stand-in (its data and
	 * files), on 127.0.0.1:443, where stubs/server/hosts sends their host names.
	 */
	public static synchronized StoreServer store() throws IOException {
		if (store == null || store.getCustomization() != server) {
			stopStore();
			// As with the server stand-in: one another sandbox left running is closed.
			Object other = System.getProperties().get(STORE_KEY);
			if (other instanceof java.io.Closeable) {
				((java.io.Closeable) other).close();
			}
			store = new StoreServer(server);
			store.start(STORE_PORT);
			System.getProperties().put(STORE_KEY, store);
		}
		return store;
	}

	private static final String STORE_KEY = "b2xmobile.store";

	public static synchronized void stopStore() {
		if (store != null) {
			store.stop();
			System.getProperties().remove(STORE_KEY, store);
			store = null;
		}
	}

	/**
	 * Installs the account sign-in app's stand-in at this version, signed in with the account of
	 * this e-mail (null: none); it answers the app's token request from the store stand-in's data.
	 */
	public AppDriver accountApp(String versionName, String email) {
		PackageInfo info = new PackageInfo();
		info.packageName = AccountApp.PACKAGE;
		info.versionName = versionName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = AccountApp.PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
		accountApp = new AccountApp(email);
		return this;
	}

	/** Answers an activity of another app: the account app's token request, when it is installed. */
	private void answerOtherApp(Intent intent, Activity caller) {
		if (accountApp != null && caller != null && AccountApp.ACTION_REQUEST_ACCESS_TOKEN.equals(intent.getAction())
				&& AccountApp.PACKAGE.equals(intent.getPackage())) {
			Instrumentation.ActivityResult result = accountApp.answer(intent, store);
			shadowOf(caller).receiveResult(intent, result.getResultCode(), result.getResultData());
		}
	}

	/**
	 * The platform's permission groups, and the permissions the store's apps ask for in them, with
	 * their labels, as a device defines them: permission name, its label, group name, group label.
	 */
	private static final String[][] PLATFORM_PERMISSIONS = {
			{ "android.permission.CAMERA", "take pictures and videos", "android.permission-group.CAMERA", "Camera" },
			{ "android.permission.ACCESS_FINE_LOCATION", "precise location (GPS and network-based)", "android.permission-group.LOCATION", "Location" },
			{ "android.permission.RECORD_AUDIO", "record audio", "android.permission-group.MICROPHONE", "Microphone" },
			{ "android.permission.INTERNET", "full network access", "android.permission-group.NETWORK", "Network communication" },
			{ "android.permission.WRITE_EXTERNAL_STORAGE", "modify or delete the contents of your USB storage", "android.permission-group.STORAGE", "Storage" },
			{ "android.permission.READ_EXTERNAL_STORAGE", "read the contents of your USB storage", "android.permission-group.STORAGE", "Storage" } };

	/** Makes the platform's permissions above, and their groups, known to the package manager. */
	public AppDriver platformPermissions() {
		for (String[] row : PLATFORM_PERMISSIONS) {
			android.content.pm.PermissionGroupInfo group = new android.content.pm.PermissionGroupInfo();
			group.name = row[2];
			group.packageName = "android";
			group.nonLocalizedLabel = row[3];
			shadowOf(app.getPackageManager()).addPermissionGroupInfo(group);
			PermissionInfo info = new PermissionInfo();
			info.name = row[0];
			info.packageName = "android";
			info.nonLocalizedLabel = row[1];
			info.group = row[2];
			info.protectionLevel = DANGEROUS.contains(row[0]) ? PermissionInfo.PROTECTION_DANGEROUS : PermissionInfo.PROTECTION_NORMAL;
			shadowOf(app.getPackageManager()).addPermissionInfo(info);
		}
		return this;
	}
}
