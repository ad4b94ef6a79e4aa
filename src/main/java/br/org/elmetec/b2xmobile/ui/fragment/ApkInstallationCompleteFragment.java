/*
 * Shows the last screen of the installation flow, with a single finish button. onCreateView
 * inflates the layout and picks the button by form factor, then shows the action bar in standard
 * navigation mode. Finish and the back key both open the quit dialog, but only finish first
 * records that customization is finalized. When the fragment is destroyed, the application service
 * is started if a pending update is flagged.
 */
package br.org.elmetec.b2xmobile.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.UserApplicationListActivity;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Utils;

public class ApkInstallationCompleteFragment extends Fragment implements OnBackPressedListener {

	private LinearLayout layoutGrayButton;
	private LinearLayout layoutBlueButton;
	private Button btnFinish;

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
        if (activity instanceof UserApplicationListActivity) {
        	((UserApplicationListActivity) activity).setOnBackPressedListener(this);
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Activity owner = getActivity();

		if (owner instanceof UserApplicationListActivity) {
			((UserApplicationListActivity)owner).hideAboutIcon();
		}

		UiUtils.setImageIconPartner(getActivity(), getView());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps this instance across configuration changes. onCreateView still runs again and
		// reassigns btnFinish to the new view.
		setRetainInstance(true);
		View rootView = inflater.inflate(R.layout.apk_installation_complete, container, false);

		layoutGrayButton = (LinearLayout) rootView.findViewById(R.id.layoutGrayButtonFinish);
		layoutBlueButton = (LinearLayout) rootView.findViewById(R.id.layoutBlueButtonFinish);

		// Tablets reuse the gray button, relabeled as finish, and hide the logo and the blue
		// layout. Phones hide the gray layout and use btnFinish.
		if (UiUtils.isTablet(getActivity())) {
			RelativeLayout imageLayout = (RelativeLayout) rootView.findViewById(R.id.layout_image_logo);
			imageLayout.setVisibility(View.GONE);

			layoutBlueButton.setVisibility(View.GONE);
			btnFinish = (Button)rootView.findViewById(R.id.onClickGray);
			btnFinish.setText(getResources().getString(R.string.btn_finish));
		} else {
			layoutGrayButton.setVisibility(View.GONE);
			btnFinish = (Button) rootView.findViewById(R.id.btnFinish);
		}

		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getActivity().getActionBar().show();

		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The finalized flag is written before the quit dialog is shown, so it is stored
				// whatever the dialog leads to.
				new B2XPreferences(getActivity()).setCustomizationProcessFinalized(true);

				UiUtils.dialogQuitMyAppsWizard(getActivity());
			}
		});
		return rootView;
	}

	public void onResume() {
		super.onResume();
		// Runs on every resume, not only when the screen first appears.
		Utils.cancelNotification(getActivity());
	}

	@Override
	public void onBackPressed() {
		UiUtils.dialogQuitMyAppsWizard(getActivity());
	}

	public void onDestroy() {
		// Checked before super.onDestroy, while the fragment still has its activity for the
		// preference lookup and the service start.
		if (B2XPreferences.hasPenddingUpdate(getActivity())) {
			Utils.startApplicationService(getActivity());
		}

		super.onDestroy();
	}
}
