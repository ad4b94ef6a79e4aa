/*
 * Shows a review list of the permission groups that the chosen apps will be granted, with the apps
 * that need each permission. onCreateView reads two app lists from the arguments and starts an
 * async task with the second list. The task calls back permissionDescriptionsDownloaded, which
 * fills the list view through PermissionGroupsListViewAdapter. The OK button moves on to
 * installation only after the host activity's checks pass, and Cancel asks the host to show a
 * dialog. On attach the fragment registers itself as the host's back-press listener. Back then
 * behaves differently on phones and tablets.
 */
package br.org.elmetec.b2xmobile.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.model.ApplicationPermissionGroup;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.AbstractSettingsActivity;
import br.org.elmetec.b2xmobile.ui.activity.UserApplicationListActivity;
import br.org.elmetec.b2xmobile.ui.asynctask.AppGroupPermissionDescriptionAsyncTask;
import br.org.elmetec.b2xmobile.ui.asynctask.OnAppGroupPermissionDescriptionDownloaded;

import java.util.List;
import java.util.Map;

/**
 * Screen that shows in a list, the permissions that will be granted to
 * applications delivered by this B2X
 */
public class AppPermissionReviewFragment extends Fragment implements OnAppGroupPermissionDescriptionDownloaded, View.OnClickListener, OnBackPressedListener {

	
	public final static int START_ACTIVITY_REQUEST_CODE = 19;
	
	public final static String PERMISSION_FRAGMENT_TAG = "permission";
	
	/**
	 * Filled from the arguments in onCreateView and null before then.
	 */
	private List<Application> selectedApps;

	/**
	 * Filled from the arguments in onCreateView; only this list is passed to the permission
	 * description task.
	 */
	private List<Application> selectedSamsungApps;
	
	/**
	 * Argument key for the second app list; onCreateView casts the stored Serializable to a List
	 * of Application.
	 */
	public final static String SELECTED_SAMSUNG_APP_LIST = "br.org.elmetec.b2xmobile.ui.activity.selected_samsung_app_list";

	/**
	 * Host activity when it implements ApkInstallationListener, otherwise null; each use below
	 * checks for null first.
	 */
	private ApkInstallationListener listener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Makes this fragment the host's back-press listener, so Back reaches onBackPressed below.
		if(activity instanceof UserApplicationListActivity){
            ((UserApplicationListActivity)activity).setOnBackPressedListener(this);
        }
		if (activity instanceof ApkInstallationListener) {
			listener = (ApkInstallationListener) activity;
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.apk_permission_review, container, false);
		// Get args
		Bundle bundle = getArguments();
		// getArguments() must return a bundle; both lists may be null, but the adapter callback
		// depends on what the task returns for them.
		selectedApps = (List<Application>) bundle.getSerializable(AbstractSettingsActivity.SELECTED_APP_LIST);
		selectedSamsungApps = (List<Application>) bundle.getSerializable(SELECTED_SAMSUNG_APP_LIST);
		// Update information about Applications
		new AppGroupPermissionDescriptionAsyncTask(getActivity(), selectedSamsungApps, this).execute();
		// Set listeners
		Button btnCancel = (Button) view.findViewById(R.id.permissions_cancel_button);
		btnCancel.setOnClickListener(this);

		Button btnOk = (Button) view.findViewById(R.id.permissions_ok_button);
		btnOk.setOnClickListener(this);
		
		//Hide Categories DropDown
		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getActivity().getActionBar().show();
		
		if(listener != null){
			listener.hideCategories();
		}
		
		
		return view;
	}

	@Override
	public void permissionDescriptionsDownloaded(List<ApplicationPermissionGroup> groups) {
		// The task finishes asynchronously, so the fragment may already be detached; a null
		// activity drops the result.
		Activity activity = getActivity();
		if (activity != null) {
			// Looked up on the activity rather than this fragment's view, so the list must be in
			// the activity's current layout.
			ListView listView = (ListView) activity.findViewById(R.id.permissions_list_view);
			
			for (ApplicationPermissionGroup group : groups) {
				// Fills each group's description-to-apps map before any row is drawn; the adapter
				// calls the same method again for each row.
				group.buildPermissionDescriptionsAndApplications();
			}
			if (listView != null) {
				listView.setAdapter(new PermissionGroupsListViewAdapter(activity, groups));
			}
		}
	}
	
	protected List<Application> getSelectedSamsungApps() {
		return selectedSamsungApps;
	}

	protected List<Application> getSelectedApps() {
		return selectedApps;
	}

	/**
	 * Shows next screen after checking all the pre-requisites
	 */
	private void showNextFragment() {
		if(listener != null){
			if (listener.hasInternetConnection() && listener.hasRequiredAdminPrivileges()) {
				if(listener.hasSamsungAppsAuthentication()){
					listener.callInstallApkFragment();
				}
			} 
		}
	}

	/**
	 * Adapter that holds the groups representations
	 */
	static class PermissionGroupsListViewAdapter extends BaseAdapter {
		private Context context;

		private List<ApplicationPermissionGroup> groups;

		public PermissionGroupsListViewAdapter(Context context, List<ApplicationPermissionGroup> groups) {
			this.context = context;
			this.groups = groups;
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ApplicationPermissionGroup group = (ApplicationPermissionGroup) getItem(position);
			GroupViewHolder holder;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row stores its holder in the view tag, so a recycled row skips the
			// findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.apk_permission_review_group_list_item, parent, false);
				holder = new GroupViewHolder();
				holder.groupName = (TextView) convertView.findViewById(R.id.apk_permission_review_group_name);
				holder.groupPermissions = (LinearLayout) convertView.findViewById(R.id.apk_permission_review_permissions);
				convertView.setTag(holder);

			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.groupName.setText(group.getName());
			
			Map<String, List<Application>> permissionDescriptionsAndApplications = group.buildPermissionDescriptionsAndApplications();
			// A recycled row still holds the permission rows of its previous group, so they are
			// removed before refilling.
			holder.groupPermissions.removeAllViews();
			// Each entry becomes one permission row: the key is the description text and the value
			// lists the apps. For example, "Read contacts" mapped to two apps gives one
			// description line with two app-name lines under it.
			for (Map.Entry<String, List<Application>> entry : permissionDescriptionsAndApplications.entrySet()) {
				LinearLayout permissionLayout = (LinearLayout) inflater.inflate(R.layout.apk_permission_review_permissions_list_item, null);
				String permissionNames = entry.getKey();
				LinearLayout permissionContainer = (LinearLayout) permissionLayout.findViewById(R.id.apk_permission_review_permission_layout);
				TextView permissionNamesTextView = (TextView) permissionContainer.findViewById(R.id.apk_permission_review_permission_description);
				permissionNamesTextView.setText(permissionNames);
				holder.groupPermissions.addView(permissionContainer);
				List<Application> applications = entry.getValue();
				LinearLayout applicationContainer = (LinearLayout) permissionLayout.findViewById(R.id.apk_permission_review_applications);
				for (Application application : applications) {
					LinearLayout appllicationTextView = (LinearLayout) inflater.inflate(R.layout.apk_permission_review_applications_list_item, null);
					
					TextView appName = (TextView) appllicationTextView.findViewById(R.id.apk_permission_review_app_name);
					appName.setText(application.getName());
					applicationContainer.addView(appllicationTextView);
				}
			}
			return convertView;
		}

	}

	/**
	 * Caches the two views of a group row so recycled rows can be refilled without lookups.
	 */
	private static class GroupViewHolder {
		private TextView groupName;

		private LinearLayout groupPermissions;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.permissions_cancel_button:
				if(listener != null){
					listener.displayDialog(AbstractSettingsActivity.DIALOG_SAMSUNG_APPS_PERMISSIONS_CANCELED);
				}
				break;
			case R.id.permissions_ok_button:
				showNextFragment();
				break;
			// Clicks from any other view are ignored.
			default:
		}
	}

	@Override
	public void onBackPressed() {
		Activity currentActivity = getActivity();
		// On phones the back stack is popped, and the activity is reset to the main layout and
		// recreated.
		if (currentActivity != null && !UiUtils.isTablet(currentActivity)) {
			getActivity().getSupportFragmentManager().popBackStack();
			getActivity().setContentView(R.layout.main);
            getActivity().recreate();
        }else if(currentActivity != null) {
			getActivity().getSupportFragmentManager().popBackStack();
			// On tablets only the top entry is popped. The category pane, which this screen hid,
			// is shown again. Its current item is clicked again so that the app list reloads.
			CategoriesListFragment categoriesListFragment = (CategoriesListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.categoriesList);

			if(categoriesListFragment != null) {
				categoriesListFragment.showCategories();
				categoriesListFragment.showCurrentSelectedIndex();
			}		
		}
	}
}
