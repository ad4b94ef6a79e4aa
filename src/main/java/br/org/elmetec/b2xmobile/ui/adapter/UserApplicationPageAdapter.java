package br.org.elmetec.b2xmobile.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import br.org.elmetec.b2xmobile.ui.fragment.UserApplicationListFragment;

import java.util.List;

public class UserApplicationPageAdapter extends FragmentStatePagerAdapter {

  private SparseArray<UserApplicationListFragment> registeredFragments;

  private List<String> categories;

  private int realSize;

  /**
   * Constructor that initializes the pages.
   * 
   * @param l Application selection listener (not used by this adapter).
   * @param fm The fragment manager from the caller activity.
   * @param categories The categories, one per page.
   */
  public UserApplicationPageAdapter(UserApplicationAdapter.ApplicationSelectedListener l, FragmentManager fm,
      List<String> categories) {
    super(fm);
    registeredFragments = new SparseArray<UserApplicationListFragment>();
    this.categories = categories;
    // The page count is fixed here, so later changes to the categories list's size do not change
    // getCount.
    this.realSize = categories.size();
  }

  public int getRealSize() {
    return this.realSize;
  }

  @Override
  public int getCount() {
    return realSize;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    UserApplicationListFragment fragment = (UserApplicationListFragment) super.instantiateItem(container, position);
    // Fragments are tracked by position only while they are instantiated, so refreshFragment can
    // reach live pages.
    registeredFragments.put(position, fragment);
    return super.instantiateItem(container, position);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // A removed page drops out of the map, and refreshFragment then does nothing for it.
    registeredFragments.remove(position);
    super.destroyItem(container, position, object);
  }

  @Override
  public Fragment getItem(int position) {
    return UserApplicationListFragment.newInstance(categories.get(position));
  }

  @Override
  public int getItemPosition(Object pObject) {
    int pos = 0;
    if (pObject instanceof UserApplicationListFragment) {
      int newAdapterPosition;
      UserApplicationListFragment currentTab = (UserApplicationListFragment) pObject;

      // Each page is placed at its category's current index, so a page follows its category when
      // the list is reordered. A page whose category is gone is removed.
      newAdapterPosition = categories.indexOf(currentTab.getCategory());
      pos = newAdapterPosition < 0 ? POSITION_NONE : newAdapterPosition;
    }
    return pos;
  }

  /**
   * Refresh a particular fragment in the adapter
   * 
   * @param position position to refresh with
   */
  public void refreshFragment(int position) {
    // Positions that are not currently instantiated are skipped without error.
    if ((registeredFragments != null)
        && (registeredFragments.indexOfKey(position) >= 0)
        && (registeredFragments.get(position) != null)) {
      registeredFragments.get(position).refreshAdapter();
    }
  }
}
