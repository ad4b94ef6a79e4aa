/*
 * Shows one screenshot: the image URL arrives in the EXTRA_IMG extra, is set as the ImageView's
 * tag and handed to the app's image pool to load, and back just finishes the activity.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import br.org.elmetec.b2xmobile.B2XApp;
import br.org.elmetec.b2xmobile.R;

public class ScreenshotViewerActivity extends Activity {

    public static final String EXTRA_IMG = "imgUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenshot_viewer);

        String url = this.getIntent().getStringExtra(EXTRA_IMG);
        ImageView img = (ImageView)this.findViewById(R.id.imgScreenshot);
        img.setTag(url);
        B2XApp.getInstance().getImagePool().getImage(url, img);
    }

    public void back(View v) {
        this.finish();
    }
}
