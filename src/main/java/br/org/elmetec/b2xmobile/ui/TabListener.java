/*
 * Action bar tab callbacks that drive the application list activity's ViewPager. Selecting a tab
 * scrolls the pager, with animation, to the tab's position and reports that position as the chosen
 * category. Unselecting a tab detaches the list fragment that this listener built for its
 * category. Reselecting a tab does nothing.
 */
package br.org.elmetec.b2xmobile.ui;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import br.org.elmetec.b2xmobile.ui.activity.UserApplicationListActivity;
import br.org.elmetec.b2xmobile.ui.fragment.UserApplicationListFragment;
import br.org.elmetec.b2xmobile.util.Logger;

public class TabListener implements
		ActionBar.TabListener {

	private final UserApplicationListActivity mActivity;
	private UserApplicationListFragment mFragment;

	public TabListener(UserApplicationListActivity activity, String category) {

		mActivity = activity;
		mFragment = UserApplicationListFragment
				.newInstance(category);

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Logger.log("TabListener::onTabSelected");
		ViewPager viewPager = mActivity.getViewPager();
		// If the activity has no pager yet, the selection is ignored and the category callback is
		// skipped too.
		if (viewPager != null){
			viewPager.setCurrentItem(tab.getPosition(), true);
			mActivity.onCategorySelected(tab.getPosition());
		}
		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The detach runs in its own support fragment manager transaction, committed with state
		// loss allowed, rather than in the framework-supplied ft.
		if (mFragment != null)
			mActivity.getSupportFragmentManager()
					.beginTransaction().detach(mFragment)
					.commitAllowingStateLoss();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
