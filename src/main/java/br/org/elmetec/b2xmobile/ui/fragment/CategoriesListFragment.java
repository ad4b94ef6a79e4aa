/*
 * Runs the category list pane. It loads categories from Repository and keeps the selected index
 * across clicks and saved state. A selection either replaces the main and app-list panes with
 * fragments for that category (tablets) or moves the view pager (phones). While an installation
 * fragment fills the main container, the list is hidden instead of loaded. Other fragments call
 * showCategories and showCurrentSelectedIndex to restore the pane. The refresh flag lets a click
 * on the current index reload it.
 */
package br.org.elmetec.b2xmobile.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.org.elmetec.b2xmobile.B2XApp;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.UserApplicationListActivity;
import br.org.elmetec.b2xmobile.ui.adapter.CategoriesAdapter;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Repository;
import br.org.elmetec.b2xmobile.util.Utils;

import java.util.List;

/**
 * Fragment to load categories list.
 */
@SuppressLint({"NewApi", "NewApi"})
public class CategoriesListFragment extends Fragment implements AdapterView.OnItemClickListener {

	public static final String CATEGORIES_FRAGMENT_TAG = "categories";
	
	// Starts at 0, is restored from saved state, and is reused by onResume, loadCategories and
	// showCurrentSelectedIndex.
	private int selectedIndex;
	
	private AbsListView listView;

	private ImageView categoriesLogo;
	
	private CategoriesAdapter adapter;

	private LinearLayout categoriesTitleContainer;

	// Set by showCurrentSelectedIndex so that a click on the already selected index still reloads;
	// each load clears it.
	private boolean refresh;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.categories_list, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Looked up here because getView() is only non-null after onCreateView has returned the
		// inflated layout.
		listView = ((AbsListView)getView().findViewById(R.id.lstCategories));
		listView.setOnItemClickListener(this);
		categoriesTitleContainer = (LinearLayout)getView().findViewById(R.id.categoriesTitleContainer);
		
		Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.mainContainer);
		
		if (fragment == null || !UserApplicationListActivity.isInstalationFragment(fragment)) {
			loadPartnerImage();	
			
			if (savedInstanceState != null) {
				// Restores the index before loadCategories, which opens that index on tablets.
				selectedIndex = savedInstanceState.getInt(UiUtils.EXTRA_INDEX);
			}
			
			loadCategories();
			removeCategoriesImage();
		} else {
			loadPartnerImage();
			hideCategories();
			removeCategoriesImage();
		}
	}

	private void loadPartnerImage() {
		if (UiUtils.isTablet(getActivity())) {
			ImageView img = (ImageView)getView().findViewById(R.id.logo);
			DeviceType deviceType = Repository.getDeviceType();
			
			if (deviceType != null && deviceType.isB2B()) {
			    img.setTag(deviceType.getLogoUrl());
                B2XApp.getInstance().getImagePool().getImage(deviceType.getLogoUrl(), img);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Guards against an empty list or a saved index past the end of a list that has shrunk.
		if (listView != null && listView.getCount() > 0 && selectedIndex < listView.getCount()) {
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.mainContainer);
			
			if (fragment == null || !UserApplicationListActivity.isInstalationFragment(fragment)) {
				listView.setSelection(selectedIndex);	
			}
		}
	}

	/**
	 * Load the corresponding application category fragment.
	 * @param parent Adapter view.
	 * @param position Selected item position.
	 */
	private void showApplications(AdapterView<?> parent, int position) {
		// Cleared so that later clicks on the same index are ignored again.
		refresh = false;
		selectedIndex = position;
	 	String cat = (String)parent.getItemAtPosition(position);
		
	 	// A null item is treated as an empty category name.
	 	if (cat == null) {
	 		cat = "";   
	 	}
	 	
	 	if (UiUtils.isTablet(getActivity())) {
	 		if (position != 0) {
	 			Utils.hideKeyboard(getActivity());
	 		}
	 		
			((ListView) parent).setItemChecked(selectedIndex, true);
	
			ApplicationFragment fragment = new ApplicationFragment();
	
			Bundle parameters = new Bundle();
	
			parameters.putString(ApplicationFragment.CATEGORY_NAME_KEY, cat);
			fragment.setArguments(parameters);
			
			// Both panes change in one transaction with one back-stack entry, so a single
			// popBackStack undoes both.
			FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
			trans.replace(R.id.mainContainer, fragment);
			trans.addToBackStack(ApplicationFragment.APPLICATION_FRAGMENT_TAG);
			UserApplicationListFragment appsFragment = UserApplicationListFragment.newInstance(cat);
		
			trans.replace(R.id.applicationList, appsFragment);
			// Commits even after the activity has saved its state; the change can then be lost
			// when the activity is restored.
			trans.commitAllowingStateLoss();
			
			Activity owner = getActivity();

			if (owner instanceof UserApplicationListActivity) {
				((UserApplicationListActivity) owner).showInstructionsDialog(selectedIndex);
			}
	 	} else {
	 		ViewPager pager = ((ViewPager) getActivity().findViewById(R.id.viewPager));
			// Pager pages are one ahead of list positions: position 2 opens page 3, with no scroll
			// animation.
			pager.setCurrentItem(position + 1, false);
	 	}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(UiUtils.EXTRA_INDEX, selectedIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// A click on the current category does nothing unless refresh is set.
		if (selectedIndex != position || refresh) {
	        showApplications(parent, position);

	        if (adapter != null) {
	        	adapter.setSelectedPosition(position);
	        }
		}
	}
	
	public void showCurrentSelectedIndex() {
		if (listView != null) {
			refresh = true;
			listView.requestFocusFromTouch();
			listView.setSelection(selectedIndex);
			// Goes through onItemClick; because refresh is true, the current category reloads even
			// though the index is unchanged.
			listView.performItemClick(listView.getAdapter().getView(selectedIndex, null, null), selectedIndex, selectedIndex);
		}
	}
	
	public void hideCategories() {
		if (listView != null && categoriesTitleContainer != null) {
		    // INVISIBLE keeps the pane's layout space, unlike GONE.
		    listView.setVisibility(View.INVISIBLE);
			categoriesTitleContainer.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showCategories() {
		if (listView != null && categoriesTitleContainer != null) {
			listView.setVisibility(View.VISIBLE);
			categoriesTitleContainer.setVisibility(View.VISIBLE);
		}
	}
	
	public void loadCategories() {
		List<String> categories = Repository.getCategories(getActivity());

		// With no categories nothing is set up; Repository must return a non-null list.
		if (!categories.isEmpty() && listView != null) {
			if (UiUtils.isTablet(getActivity())) {
				adapter = new CategoriesAdapter(getActivity(), categories);
				listView.setAdapter(adapter);	
			}

			// On tablets the stored index is opened at once, so the side panes show that
			// category's apps.
			if (UiUtils.isTablet(getActivity()) && listView.getCount() > 0) {
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				showApplications(listView, selectedIndex);
			}
		}
	}
	
	public void removeCategoriesImage(){
		categoriesLogo = (ImageView)getView().findViewById(R.id.logo);
		DeviceType device = Repository.getDeviceType();
		B2XPreferences preferences = new B2XPreferences(getActivity().getApplicationContext());
		// With no device type the logo is left as it is. The logo shows when the device is B2B, or
		// not B2C, and the stored state lacks NOT_PARTNER_DEVICE. For example, a B2C-only device
		// hides it, and so does a B2B device whose state has NOT_PARTNER_DEVICE.
		if(device != null){
			if(!device.isB2C() || device.isB2B()){
				if(!B2XPreferences.hasState(preferences.getState(), B2XPreferences.NOT_PARTNER_DEVICE)){
					categoriesLogo.setVisibility(View.VISIBLE);	
				}else{
					categoriesLogo.setVisibility(View.GONE);
				}
			}else{
				categoriesLogo.setVisibility(View.GONE);
			}
		}
	}
}
