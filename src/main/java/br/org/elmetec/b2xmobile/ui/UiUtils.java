package br.org.elmetec.b2xmobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.org.elmetec.b2xmobile.B2XApp;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.ui.activity.AboutActivity;
import br.org.elmetec.b2xmobile.ui.activity.MessageErrorActivity;
import br.org.elmetec.b2xmobile.util.ApplicationAutoLaunch;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Repository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static UI helpers holding process-wide state: the shared toast, the first-finish flag and the
 * typeface cache.
 */
public class UiUtils {
	public static final String EXTRA_SIM_CARD_AND_AIRPLANE_MODE_STATE = "hasSIMCardOrAirPlaneModeOff";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_DEVICE_TYPE = "deviceType";
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_INDEX = "index";
	public static final String EXTRA_APP = "app";
	public static final String EXTRA_IGNORE_UPDATES = "ignore_updates";
	public static final String HIDE_APPLICATION = "hide_application";
	private static final double SCREEN_TEN_INCHES = 10.0;
	private static Toast toast;
	private static boolean isFirstFinish = true;
	public static final int EXTRA_RESULT_ERROR = 24;
	public static final String EXTRA_SAMSUNG_DISCLAIMER = "samsung_disclaimer";

	public static final double CATEGORIES_WIDTH_WEIGHT_TABLET = 0.2;
	public static final double APPLICATION_LIST_WIDTH_WEIGHT_CONTAINER = 0.6;
	public static final double APPLICATION_ITEM_WIDTH_WEIGHT_TABLET = 0.25;
	public static final double APPLICATION_ITEM_WIDTH_WEIGHT_SMARTPHONE_SMALL_TABLET = 0.33;
	public static final double APPLICATION_CONTAINER_WIDHT_WEIGHT_TABLET = 0.8;
	public static final double APPLICATION_BANER_WIDTH_WEIGHT = 0.668;
	public static final double APPLICATION_DETAILS_WIDTH_WEIGHT_CONTAINER = 0.4;
	private static final double MIN_SCREEN_INCH = 6.7;

	private static HashMap<String, Typeface> availableTypefaces = null;

	/**
	 * Method to check if the device is a tablet
	 * 
	 * @param act
	 *            a activity instance
	 * @return true if the device is a tablet
	 */
	public static boolean isTablet(Activity act) {

		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		double x = Math.pow(metrics.widthPixels, 2);
		double y = Math.pow(metrics.heightPixels, 2);
		// Diagonal in pixels divided by the bucketed densityDpi, tablet at 6.7 inches or more.
		// Example: 1920x1080 at 320 dpi gives sqrt(1920² + 1080²) ≈ 2202.9 px, and 2202.9 / 320 ≈
		// 6.88, so true.
		return !(Math.sqrt(x + y) / metrics.densityDpi < UiUtils.MIN_SCREEN_INCH);

	}

	/**
	 * Method to check if the screen diagonal is at least ten inches
	 * 
	 * @param act
	 *            a activity instance
	 * @return true if the screen diagonal is ten inches or more
	 */
	public static boolean isBiggerThanTenInches(Activity act) {

		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Uses the physical xdpi and ydpi, not the densityDpi bucket that isTablet uses, so the
		// two checks can disagree near their thresholds. Example: 1280x800 at 149 dpi gives about
		// 1509.4 / 149 ≈ 10.13 inches, so true.
		double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
		double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
		return Math.sqrt(x + y) >= UiUtils.SCREEN_TEN_INCHES;

	}

	/**
	 * Method to adjust the screen depending on which type of device
	 * 
	 * @param actv
	 *            a Activity instance
	 */
	public static void adjustOrientation(Activity actv) {
		if (isTablet(actv)) {
			setOrientationLandscape(actv);
		} else {
			setOrientationPortrait(actv);
		}
	}

	/**
	 * Method to change the view of screen
	 * 
	 * @param ctx
	 *            a Activity instance
	 */
	public static void setOrientationLandscape(Activity ctx) {

		ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Method to create dialogs
	 * 
	 * @param message
	 *            - messageId
	 * @param ctx
	 *            - a object context
	 * @return a dialog
	 */
	public static AlertDialog.Builder createDialog(int message, Context ctx) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);

		alertDialog.setMessage(message);

		return alertDialog;

	}

	/**
	 * Show standard error dialog
	 * 
	 * @param message messageId
	 * @param ctx context
	 */
	public static void showStandardDialog(int message, Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setCancelable(true);
		builder.setMessage(message);

		builder.setPositiveButton(R.string.btn_ok, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Method to open the about screen
	 * 
	 * @param ctx
	 *            - a object context
	 */
	public static void createInfoDialog(Context ctx) {

		Intent it = new Intent(ctx, AboutActivity.class);

		ctx.startActivity(it);

	}

	/**
	 * Method to change the view of screen
	 * 
	 * @param ctx
	 *            a Activity instance
	 */
	public static void setOrientationPortrait(Activity ctx) {
		ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Method to validate whether a field password
	 * 
	 * @param edt
	 *            a edit text object
	 * @param btn
	 *            a button object
	 */
	public static void validatePassword(final EditText edt, final Button btn) {

		// The initial state is set here because the watcher only fires on later edits.
		if (edt.getText().toString().equalsIgnoreCase("")) {
			btn.setEnabled(false);
		} else {
			btn.setEnabled(true);
		}

		// Each call adds another watcher to the field, so repeated calls on the same EditText
		// stack listeners.
		edt.addTextChangedListener(new TextWatcher() {

			// Exe após o texto ser alterado.
			@Override
			public void afterTextChanged(Editable s) {
			}

			// Antes do texto ser alterado
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Durante a alteração do texto.
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

				if (edt.getText().toString().equalsIgnoreCase("")) {
					btn.setEnabled(false);
				} else {
					btn.setEnabled(true);
				}
			}
		});

	}

	/**
	 * Method to validate whether a field E-mail
	 * 
	 * @param edt
	 * @param btn
	 */
	public static void validateEmail(final EditText edt, final Button btn) {

		String email = edt.getText().toString();

		if (email.equalsIgnoreCase("")) {
			edt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.input_error, 0);

			btn.setEnabled(false);
		} else if (Pattern.compile(EMAIL_REGEX).matcher(email).matches()) {
			edt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.input_ok, 0);
			btn.setEnabled(true);
		} else {
			edt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.input_error, 0);
			btn.setEnabled(false);
		}

		edt.addTextChangedListener(new TextWatcher() {

			// Exe após o texto ser alterado.
			@Override
			public void afterTextChanged(Editable s) {
			}

			// Antes do texto ser alterado
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Durante a alteração do texto.
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				boolean matchEncon = false;

				String email = edt.getText().toString();
				// An empty field fails the regex, so it ends with the same error icon and disabled
				// button as the initial empty check.
				matchEncon = Pattern.compile(EMAIL_REGEX).matcher(email)
						.matches();
				if (matchEncon) {
					edt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.input_ok, 0);
					btn.setEnabled(true);
				} else {
					edt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.input_error, 0);
					btn.setEnabled(false);
				}

			}
		});

	}

	/**
	 * Show toast message.
	 * 
	 * @param ctx
	 * @param res
	 */
	public static synchronized void showToast(Context ctx, int res) {
		// One toast is shared process wide, so a rapid second call replaces the text instead of
		// queuing another toast. It keeps the context from its first creation.
		if (toast == null) {
			toast = Toast.makeText(ctx, res, Toast.LENGTH_LONG);
		} else {
			toast.setText(res);
		}

		toast.show();
	}

	/**
	 * Read an asset text file, one line per '\n'
	 */
	public static StringBuilder getTextFileContent(Context ctx,
			String fileName, String encoding) {
		StringBuilder text = new StringBuilder();
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;

		// On IOException, whatever was read so far is returned, possibly empty and never null.
		// Every line, including the last, ends with '\n'.
		try {
			is = ctx.getAssets().open(fileName);
			isr = new InputStreamReader(is, encoding);
			reader = new BufferedReader(isr);
			String line = null;

			while ((line = reader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e) {
			Logger.error(e);
		} finally {
			// Closing the BufferedReader also closes the wrapped streams, so the later closes have
			// nothing left to do.
			try {
				if (reader != null) {
					reader.close();
				}

				if (isr != null) {
					isr.close();
				}

				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				Logger.error(e);
			}
		}

		return text;
	}

	/**
	 * Read a text file, one line per '\n'
	 */
	public static StringBuilder getTextFileContent(File file, String encoding) {
		StringBuilder text = new StringBuilder();
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;

		try {
			is = new FileInputStream(file);
			isr = new InputStreamReader(is, encoding);
			reader = new BufferedReader(isr);
			String line = null;

			while ((line = reader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e) {
			Logger.log(e.getMessage());
		} finally {
			// Only the reader is closed, which also closes the wrapped reader and stream.
			try {
				if (reader != null) {
					reader.close();
				}				
			} catch (IOException e) {
				Logger.log(e.getMessage());
			}
		}

		return text;
	}

	/**
	 * Create a html to the xml of application details
	 * 
	 * @param act
	 *            the Context
	 * @param txt
	 *            the text xml
	 * @return the html formated the details text
	 */
	public static String getHtml(Activity act, String txt) {
		String html = "";

		String fontSize = "font-size:normal;";
		String align = "text-align:justify;";
		String attrBugFix = "word-wrap:break-word;";

		if (!UiUtils.isTablet(act)) {
			fontSize = "font-size:small;";
		}

		// txt must be non-null. It goes into the HTML unescaped, so any markup it holds is
		// rendered.
		txt = txt.replaceAll("\\n", "<br />"); // equivalent to Enter
		txt = txt.replaceAll("\\t", "&nbsp&nbsp&nbsp&nbsp"); // equivalent to
																// Tab

		if (!UiUtils.isTablet(act)) {
			// On phones a fixed 14px paragraph is used and the button disclaimer is appended;
			// tablets get the UTF-8 meta tag and no disclaimer.
			html = "<html><head><style type=\"text/css\">body{color: #666666;}</style></head><body>"
					+ "<p style=\"font-size:14px; margin-bottom:30px; "
					+ "\"align=\"justify\">"
					+ txt
					+ "</p> "
					+ getButtonDisclaimer(act) + "</body></html>";
		} else {
			html = "<html>"
					+ "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/> </head>"
					+ "<body style='" + align + "color:#666666;" + fontSize
					+ attrBugFix + "'>" + txt + "</body>" + "</html>";
		}

		return html;
	}

	/**
	 * Method to kill a App Error when press MENU button
	 * 
	 * @return a overridden method the system
	 */
	public static DialogInterface.OnKeyListener avoidMenuKey() {

		return new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consumes MENU so the dialog does not pass it on; every other key stays
				// unhandled.
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					return true;

				} else {
					return false;
				}
			}
		};
	}

	/**
	 * Method to call activity error
	 * 
	 * @param ctx
	 *            - a context object
	 * @param id
	 *            - a id message
	 */
	public static void callErrorActivity(Context ctx, int id,
			boolean hideApplication) {
		Intent it = new Intent(ctx, MessageErrorActivity.class);
		it.putExtra(UiUtils.EXTRA_MESSAGE, id);
		it.putExtra(UiUtils.HIDE_APPLICATION, hideApplication);
		ctx.startActivity(it);

	}

	/**
	 * This overload sets no HIDE_APPLICATION extra, so the receiver sees its default.
	 */
	public static void callErrorActivity(Context ctx, int id) {
		Intent it = new Intent(ctx, MessageErrorActivity.class);
		it.putExtra(UiUtils.EXTRA_MESSAGE, id);
		ctx.startActivity(it);

	}

	/**
	 * Method to close a dialog instance
	 * 
	 * @param dialogProgress
	 *            the dialog instance
	 */
	public static void closeDialog(Dialog dialogProgress) {
		// Any Throwable, including a null dialog, is logged and swallowed.
		try {
			if (dialogProgress.isShowing()) {
				dialogProgress.dismiss();
			}

		} catch (Throwable e) {

			Logger.error(e);

		}
	}

	/**
	 * Method to verify whether there is the specified file
	 * 
	 * @param ctx
	 *            the context object
	 * @param fileName
	 *            the file name
	 * @return true if exists and false otherwise
	 */
	public static boolean fileExists(Context ctx, String fileName) {
		boolean fileExists = true;
		InputStream in = null;

		// An asset counts as present when it can be opened; any IOException means absent.
		try {
			in = ctx.getAssets().open(fileName);
		} catch (IOException e) {
			fileExists = false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.error(e);
				}
			}
		}

		return fileExists;
	}

	/**
	 * Show the dialog
	 * @param dialog
	 */
	public static void showDialog(AlertDialog dialog) {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	* Adjust logo communication partner
	* 
	* @param context
	*            context
	* @param view
	*            view
	*            
	*/
	public static void setImageIconPartner(Context context, View view) {
		DeviceType deviceType = Repository.getDeviceType();
		RelativeLayout imageLayout = (RelativeLayout) view
				.findViewById(R.id.layout_image_logo);
		ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
		B2XPreferences prefs = new B2XPreferences(context);
		boolean hasNotPartnerDevice = B2XPreferences.hasState(
				prefs.getState(), B2XPreferences.NOT_PARTNER_DEVICE);

		// The logo shows only for a device type with a non-empty logo URL and with NOT_PARTNER_DEVICE
		// unset; otherwise the whole logo layout is hidden.
		if (deviceType != null && deviceType.getLogoUrl() != null
				&& !deviceType.getLogoUrl().isEmpty() && !hasNotPartnerDevice) {
			
			imgLogo.setTag(deviceType.getLogoUrl());
			B2XApp.getInstance().getImagePool().getImage(
					deviceType.getLogoUrl(), imgLogo);
		} else {
			imageLayout.setVisibility(View.GONE);
		}

	}

	/**
	* Converting dp to pixel
	*/
	public static float dipToPixels(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Example: 10 dp at 480 dpi (density 3) gives 30 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, metrics);
	}
	
	/**
	 * Dialog to finalize my application wizard and repository clear and transfer
	 * until it has been finalized automatic wizard
	 * 
	 * @param context
	 */
	public static void dialogQuitMyAppsWizard(Context context){
		// isFirstFinish is static, so only the first call in the process shows the dialog, and
		// that call needs an Activity context for the cast in onClick. The flag is cleared as soon
		// as the dialog is shown, before OK is tapped; later calls finish at once, and only when
		// the context is an Activity.
		if(isFirstFinish){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(false);
			builder.setMessage(R.string.txt_access_myapps_wizard);

			builder.setPositiveButton(R.string.btn_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							B2XApp.getInstance().setClearRepository(true);
							((Activity)context).finish();
							startAutoLaunchApplication(context);
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
			isFirstFinish = false;
		}
		else{
			if (context instanceof Activity) {
				B2XApp.getInstance().setClearRepository(true);
				((Activity)context).finish();
				startAutoLaunchApplication(context);
		    }
		}
	
		// Runs on every call, including the dialog case, where it happens before the user taps OK.
		B2XApp.getInstance().sethowActivityErrorMessageSIMCard(false);
	
	}
	
	/** 
	 * Obtain the samsung disclaimer content for the locale
	 */
	public static String getSamsungDisclaimer(Context context) {
		// Tries the full locale first, then the language alone, then "default". Example: pt_BR
		// tries samsung_disclaimer_pt_BR.txt, then samsung_disclaimer_pt.txt. If even the default
		// asset is missing, an empty string comes back.
		String currentLocale = Locale.getDefault().toString();

		String disclaimedFileName = SAMSUNG_DISCLAIMER_ASSET_FILE.replace(
				"#lang#", currentLocale);

		if (!fileExists(context, disclaimedFileName)) {
			currentLocale = Locale.getDefault().getLanguage();
			disclaimedFileName = SAMSUNG_DISCLAIMER_ASSET_FILE.replace(
					"#lang#", currentLocale);					
			
			if (!fileExists(context, disclaimedFileName)) {
				disclaimedFileName = SAMSUNG_DISCLAIMER_ASSET_FILE.replace(
						"#lang#", "default");	
			}
		}
		
		StringBuilder disclaimer = UiUtils.getTextFileContent(context,
				disclaimedFileName, ASSET_FILE_ENCODING);
		return  disclaimer.toString();	
	}
	
	
	/**
	* Converting pixels to dp.
	**/
	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Pixels divided by the density relative to 160 dpi. Example: 90 px at 480 dpi gives 90 /
		// 3 = 30 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
	
	/** 
	* Obtain the button disclaimer content
	*/
	public static String getButtonDisclaimer(Context context) {
		StringBuilder disclaimer = UiUtils.getTextFileContent(context,
		BUTTON_DISCLAIMER_ASSET_FILE, ASSET_FILE_ENCODING);
		return disclaimer.toString();
	}

	/**
	 * Get avaiable application font
	 * 
	 * @param context
	 * @param attrs
	 * @return
	 */
	public static Typeface getApplicationFont(Context context, AttributeSet attrs) {
		Typeface font = null;
		
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.CustomFont);
		if (attributes != null) {
			// An unknown or missing font name yields null.
			font = getAvailableTypefaces(context).  
					get(attributes.getString(R.styleable.CustomFont_fontAssetName));
			attributes.recycle();
		}
		
		return font;
	}

	/**
	 * Get avaiable application fonts
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized HashMap<String, Typeface> getAvailableTypefaces(Context context) {
		// Built once and cached for the process, keyed by asset file name.
		if (availableTypefaces == null) {
			availableTypefaces = new HashMap<String, Typeface>();
			availableTypefaces.put("Roboto-Bold.ttf", Typeface.
					createFromAsset(context.getAssets(), "Roboto-Bold.ttf"));
			availableTypefaces.put("Roboto-Light.ttf", Typeface.
					createFromAsset(context.getAssets(), "Roboto-Light.ttf"));
			availableTypefaces.put("Roboto-Regular.ttf", Typeface.
					createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
		}
		
		return availableTypefaces;
	}
	
	/**
	 * Get the screen density in dpi
	 */
	public static double getScreenDensity(Context context){
		DisplayMetrics disMetrics = new DisplayMetrics();
		WindowManager windowMg = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowMg.getDefaultDisplay().getMetrics(disMetrics);
		int screenDensity = disMetrics.densityDpi;
		
		// The integer densityDpi is widened to double.
		return screenDensity;		
	}
	
	/**
	 * Call auto launch process
	 * 
	 * @param context
	 */
	
	private static void startAutoLaunchApplication(Context context){
		B2XPreferences preferences = new B2XPreferences(context);
		// Auto launch starts only after customization has been finalized.
		if(preferences.isCustomizationProcessFinalized()){
			ApplicationAutoLaunch autoLaunchApplication = new ApplicationAutoLaunch(context);
			autoLaunchApplication.startAutoLaunchProcess();
		}
	}
	private static final String EMAIL_REGEX = "^[\\w-]+(\\.[\\w-]+)*@([\\w-]+\\.)+[a-zA-Z]{2,7}$";
	private static final String BUTTON_DISCLAIMER_ASSET_FILE = "disclaimer_button.html";
	private static final String SAMSUNG_DISCLAIMER_ASSET_FILE = "samsung_disclaimer_#lang#.txt";
	private static final String ASSET_FILE_ENCODING = "utf-8";

}
