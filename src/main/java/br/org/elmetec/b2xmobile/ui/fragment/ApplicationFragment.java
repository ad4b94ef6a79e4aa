/*
 * Shows the chosen category name as the title of the application layout and handles Back for the
 * host activity. The name comes from the arguments under CATEGORY_NAME_KEY. On Back, any
 * instruction dialog the listener is showing is dismissed, and the user is then asked about
 * quitting the wizard. With no listener, Back does nothing here.
 */
package br.org.elmetec.b2xmobile.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.UserApplicationListActivity;

/**
 * Fragment to load application list.
 */
public class ApplicationFragment extends Fragment implements OnBackPressedListener {
	
	public static final String APPLICATION_FRAGMENT_TAG = "application";
	
	public static final String CATEGORY_NAME_KEY = "category_name";
	
	/**
	 * Host activity when it implements ApkInstallationListener; stays null otherwise, which turns
	 * onBackPressed into a no-op.
	 */
	private ApkInstallationListener listener;

	/**
	 * Default constructor.
	 */
	public ApplicationFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ApkInstallationListener) {
			listener = (ApkInstallationListener) activity;
		}
		if(activity instanceof UserApplicationListActivity){
            ((UserApplicationListActivity)activity).setOnBackPressedListener(this);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View currentView = inflater.inflate(R.layout.application_layout, null);
		// Arguments must be set; CategoriesListFragment passes the category name, which is empty
		// when the list item was null.
		String currentCategory = getArguments().getString(CATEGORY_NAME_KEY);
		TextView category = (TextView)currentView.findViewById(R.id.selectedCategoryTitle);
		category.setText(currentCategory);
		return currentView;
	}

	@Override
	public void onBackPressed() {
		if(listener != null){
			Dialog dialog =  listener.getDialogInstructions();
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			UiUtils.dialogQuitMyAppsWizard(getActivity());
		}
	}
}
