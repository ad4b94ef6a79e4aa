/*
 * Shows either a Samsung disclaimer or a partner's terms of use in a WebView, chosen by a boolean
 * intent extra read in onCreate. onCreate only wires up the views and a JavaScript bridge, and the
 * content is loaded again in onResume each time the screen comes to the front. For partner terms
 * it picks the English or Spanish text when the device language matches and that text is
 * non-empty, otherwise the Portuguese text. It also fills in the title, the partner logo and the
 * welcome line. onDestroy turns the app's allowOperationOnStop flag back on.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.B2XApp;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.util.Constant;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Repository;

public class DisclaimerContentActivity extends BasicActvity {

	private WebView webview;
	private boolean samsungDisclaimer;

	private TextView title;
	private FrameLayout partnerFrameLayout;
	private LinearLayout partnerLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.samsung_content_disclaimer);

		webview = (WebView) findViewById(R.id.webViewDisclaimer);

		// Enable Javascript
		webview.getSettings().setJavaScriptEnabled(true);

		// Add JS interface
		webview.addJavascriptInterface(new WebAppInterface(this), "B2Xmobile");

		samsungDisclaimer = getIntent().getBooleanExtra(UiUtils.EXTRA_SAMSUNG_DISCLAIMER, false);

		partnerFrameLayout = (FrameLayout) findViewById(R.id.partnerFrameLayout);

		partnerLinearLayout = (LinearLayout) findViewById(R.id.partnerLinearLayout);

		title = (TextView) findViewById(R.id.txtTitle);

		webview.setBackgroundColor(Color.TRANSPARENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The software layer type exists only from Honeycomb (API 11), hence the version
			// check.
			webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}

	}

	public void webViewStyle(final String stringContent) {
		if (this.webview != null) {
			// Does nothing before onCreate has found the WebView. The HTML is built by
			// UiUtils.getHtml, is loaded with no base URL or history URL, and uses the MIME type
			// and charset from Constant.
			this.webview.loadDataWithBaseURL(null, UiUtils.getHtml(this, stringContent), Constant.TYPE_TEXT_HTML, Constant.CHARSET_UTF8, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("DisclaimerContentActivity::onResume()");

		// The Samsung branch hides both partner layouts, because no partner logo or welcome line
		// applies.
		if (samsungDisclaimer) {

			webViewStyle(UiUtils.getSamsungDisclaimer(this));

			partnerFrameLayout.setVisibility(View.GONE);
			partnerLinearLayout.setVisibility(View.GONE);

			title.setText(getString(R.string.title_samsung_disclaimer));

		} else {
			// This is the locale's language code, such as "en". It is compared with Constant.EN
			// and Constant.ES to choose the terms text.
			String disclaimerLanguage = getResources().getConfiguration().locale.getLanguage();
			/*
			 * Here we will check whether the TOU pt, en and sp are null or not, if they are validate the location for
			 * each country
			 */
			String touTerm = deviceType.getTouPT(); // Default language is portuguese.

			// If there are TOU available for english location will be en and if there are TOU terms available for
			// Spanish then the location will be "es"
			if (Constant.EN.equals(disclaimerLanguage) && deviceType.getTouEN() != null && !deviceType.getTouEN().isEmpty()) {
				// Example: with language "en" but an empty English text, both conditions fail and
				// the Portuguese default stays in touTerm.
				touTerm = deviceType.getTouEN();
			} else if (Constant.ES.equals(disclaimerLanguage) && deviceType.getTouES() != null
					&& !deviceType.getTouES().isEmpty()) {
				touTerm = deviceType.getTouES();
			}

			webViewStyle(touTerm);

			title.setText(getString(R.string.title_partner_disclaimer, deviceType.getPartner()));

			// The logo and welcome text come from Repository.getDeviceType(), while the terms and
			// title above use the inherited deviceType field.
			DeviceType localeDeviceType = Repository.getDeviceType();

			RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.layout_image_logo);
			ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
			// With no logo URL, the whole logo layout is hidden instead of showing an empty image.
			if (localeDeviceType.getLogoUrl() == null || localeDeviceType.getLogoUrl().isEmpty()) {
				imageLayout.setVisibility(View.GONE);
			} else {
				imgLogo.setTag(localeDeviceType.getLogoUrl());
				B2XApp.getInstance().getImagePool().getImage(localeDeviceType.getLogoUrl(), imgLogo);
			}

			TextView partnerWelcome = (TextView) findViewById(R.id.partner_welcome);
			partnerWelcome.setText(getString(R.string.txt_partner_disclaimer, localeDeviceType.getPartner()));
			Typeface fontType = UiUtils.getAvailableTypefaces(this).get("Roboto-Light.ttf");
			partnerWelcome.setTypeface(fontType);
			partnerWelcome.setTextColor(getResources().getColor(R.color.general_text_color));
			partnerWelcome.setTextSize(16.0F);

		}

	}

	@Override
	protected void onDestroy() {
		// Turns the flag back on so that InitialScreenActivity.onStop's notification and timer
		// logic can run again after this screen closes.
		B2XApp.getInstance().setAllowOperationOnStop(true);
		super.onDestroy();
	}

	/**
	 * A public way to close this screen from outside the activity.
	 */
	public void finishActivity() {
		finish();
	}

}
