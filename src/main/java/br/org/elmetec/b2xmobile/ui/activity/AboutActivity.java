/*
 * Shows an about screen: the installed version name formatted into a text view, plus an HTML page
 * read from the assets into a web view, with an OK button that closes the screen. When destroyed,
 * it sets the application-wide allowOperationOnStop flag to true.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.B2XApp;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.util.Constant;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Utils;

public class AboutActivity extends Activity
{
	private static final String ABOUT_FILE_NAME = "about.html";

	TextView my_apps_version = null;
	Button ok_about_button = null;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);

		// Despite its helpscreen id, this view receives the formatted version message in
		// setApplicationAboutMessage.
		my_apps_version = (TextView) findViewById(R.id.helpscreen_about);
		ok_about_button = (Button) findViewById(R.id.about_ok_button);

		ok_about_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AboutActivity.this.finish();
			}
		});

		// Must run after the findViewById calls above, because it writes into my_apps_version.
		setApplicationAboutMessage(this);
		loadAbout();
	}


	private void loadAbout()
	{
		String about = Utils.getFileFromAssets(this, ABOUT_FILE_NAME);
		WebView wbAbout = (WebView) findViewById(R.id.wv_about);
		// The asset text is handed to the web view as inline data with the HTML MIME type and
		// UTF-8 charset constants.
		wbAbout.loadData(about, Constant.TYPE_TEXT_HTML, Constant.CHARSET_UTF8);
	}


	@Override
	protected void onDestroy()
	{
		B2XApp.getInstance().setAllowOperationOnStop(true);

		super.onDestroy();
	}


	/**
	 * Set correct version information to the AboutBox
	 */
	public void setApplicationAboutMessage(Context ctx)
	{
		String versionApps = null;

		try
		{
			// Flags 0 request only the base package information, which is enough to read
			// versionName.
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionApps = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// On failure versionApps stays null, and the about message is still built with null as
			// its format argument.
			Logger.log("AboutActivity::setApplicationAboutMessage::NameNotFoundException");
		}

		String aboutMessage = ctx.getString(R.string.about_application, versionApps);
		my_apps_version.setText(aboutMessage);
	}

}
