/*
 * Shows the applications of one category, read from Repository by the category stored in the
 * fragment's arguments. onActivityCreated binds the views, loads categories and apps, then calls
 * updateScreen, which picks among a no-customization text, a password panel or the populated list.
 * Pressing OK runs UserApplicationDownloadAsyncTask, which fetches application lists through
 * RequestManager, stores the first one in Repository, then reloads and redraws on the UI thread.
 * On tablets an application's details fragment sits in a pane beside the list. On phones it
 * replaces the main container and goes on the back stack. selectedIndex is kept across recreation
 * through the saved state bundle.
 */
package br.org.elmetec.b2xmobile.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.model.Application.ApplicationVersionStatus;
import br.org.elmetec.b2xmobile.model.ApplicationList;
import br.org.elmetec.b2xmobile.model.DeviceInfo;
import br.org.elmetec.b2xmobile.network.RequestManager;
import br.org.elmetec.b2xmobile.network.Response;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.CheckPermissionActivity;
import br.org.elmetec.b2xmobile.ui.activity.UserApplicationListActivity;
import br.org.elmetec.b2xmobile.ui.activity.state.UserApplicationViewState;
import br.org.elmetec.b2xmobile.ui.activity.state.UserApplicationViewState.ApplicationViewState;
import br.org.elmetec.b2xmobile.ui.adapter.UserApplicationAdapter;
import br.org.elmetec.b2xmobile.ui.adapter.UserApplicationAdapter.ApplicationSelectedListener;
import br.org.elmetec.b2xmobile.util.Constant;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Repository;
import br.org.elmetec.b2xmobile.util.Utils;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class UserApplicationListFragment extends Fragment implements OnClickListener, OnItemClickListener, ApplicationSelectedListener
{
    /**
     * Bundle key under which onSaveInstanceState stores isPasswordRequire.
     */
    protected static final String IS_PASSWORD_REQUIRE = "passwordRequired";
    private EditText edtPassword;
    private Button btnOk, btnInstallSelected, btnQuitInstallation;
    private ListView listView;
    /**
     * Set only when the host activity implements ApkInstallationListener, so it can stay null; the
     * button handlers check for that.
     */
    private ApkInstallationListener applicationListener;
    /**
     * Holds the details fragment last placed in the tablet pane, so removeFragmentDetails can take
     * it out again.
     */
    private UserApplicationDetailsFragment appDetailsFragment;
    private TextView txtNoCustomization, txtInvalidPassword;
    /**
     * Position used for the tablet details pane and the list scroll in onResume; it is 0 unless
     * restored from saved state.
     */
    private int selectedIndex;

    private List<Application> apps;
    private List<String> categories;

    private boolean isPasswordRequire = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Restores the index so that after recreation the details pane and the scroll position
        // reopen at the same entry.
        if (savedInstanceState != null)
        {
            selectedIndex = savedInstanceState.getInt(UiUtils.EXTRA_INDEX);
        }

        final View view = inflater.inflate(R.layout.application_list, null);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.bottom_bar_frame_layout);

        // The bottom bar frame stays only on tablets; on phones GONE removes it from the layout
        // entirely.
        if (frameLayout != null && !UiUtils.isTablet(getActivity()))
        {
            frameLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof ApkInstallationListener)
        {
            this.applicationListener = (ApkInstallationListener) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if (view != null)
        {
            Typeface fontType = UiUtils.getAvailableTypefaces(getActivity()).get("Roboto-Regular.ttf");

            listView = (ListView) view.findViewById(R.id.gridApp);
            // Categories must be loaded before updateScreen, since isCategoryPartner reads
            // categories.get(0).
            categories = Repository.getCategories(getActivity());

            edtPassword = (EditText) view.findViewById(R.id.edtPassword);
            // May be null; updateScreen treats null as the no-customization case and an empty list
            // as a separate case.
            apps = Repository.getApplications(getCategory());
            edtPassword.setTypeface(fontType);

            btnOk = (Button) view.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(this);

            txtNoCustomization = (TextView) view.findViewById(R.id.txtNoCustomization);
            txtInvalidPassword = (TextView) view.findViewById(R.id.txt_error_pass);
            // INVISIBLE rather than GONE keeps the error text's space, so the layout does not
            // shift when showPasswordInvalid reveals it.
            txtInvalidPassword.setVisibility(View.INVISIBLE);

            // The install and quit buttons are wired only on tablets, and install starts disabled.
            if (UiUtils.isTablet(getActivity()))
            {
                btnInstallSelected = (Button) view.findViewById(R.id.btnInstallSelected);
                btnInstallSelected.setEnabled(false);
                btnInstallSelected.setOnClickListener(this);
                btnQuitInstallation = (Button) view.findViewById(R.id.btnQuitInstall);
                btnQuitInstallation.setOnClickListener(this);
            }

            updateScreen();
            UiUtils.validatePassword(edtPassword, btnOk);
        }
    }

    @SuppressLint("NewApi")
    private void updateScreen()
    {
        // Records APPLICATION_LIST, by ordinal, as the current view state for the application.
        UserApplicationViewState.updateApplicationState(getActivity().getApplicationContext(),
                ApplicationViewState.APPLICATION_LIST.ordinal());

        // The cast requires the host to be a UserApplicationListActivity; any other host throws
        // ClassCastException here.
        ApplicationSelectedListener applicationSelectedLister = (UserApplicationListActivity) getActivity();

        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        // While the main container holds the installation fragment, the list screen is left
        // untouched.
        if (fragment == null || !UserApplicationListActivity.isInstalationFragment(fragment))
        {
            // With no application data at all, the no-customization text replaces the list and the
            // password panel stays hidden.
            if (apps == null)
            {
                setVisibleTextNoApplation(true);
                setVisibleLayoutAuthentication(false);
            }
            else
            {
                setVisibleTextNoApplation(false);
                // A non-empty list gets the adapter; on tablets the details pane opens at
                // selectedIndex, which is 0 (the first app) unless restored.
                if (!apps.isEmpty())
                {
                    UserApplicationAdapter adapter = new UserApplicationAdapter(getActivity(), apps, applicationSelectedLister, this);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                    if (adapter.getCount() > 0)
                    {
                        if (UiUtils.isTablet(getActivity()))
                        {
                            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            showApplicationDetails(apps.get(selectedIndex));
                            showHideApplicationDetailsDetails(View.VISIBLE);
                        }
                        else
                        {
                            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        }
                        
                        setVisibleLayoutAuthentication(false);
                    }
                }
                else
                {
                    // With an empty list, only the category equal to categories.get(0) asks for a
                    // password and drops any details fragment; other categories just hide the
                    // tablet details pane.
                    if (isCategoryPartner())
                    {
                        setVisibleLayoutAuthentication(true);
                        removeFragmentDetails();
                        if (UiUtils.isTablet(getActivity()))
                        {
                            getView().findViewById(R.id.btnQuitInstall).setOnClickListener(this);
                            getView().findViewById(R.id.btnInstallSelected).setOnClickListener(this);
                            showHideApplicationDetailsDetails(View.GONE);
                        }
                    }
                    else
                    {
                        if (UiUtils.isTablet(getActivity()))
                        {
                            showHideApplicationDetailsDetails(View.GONE);
                        }
                    }
                }

                // Every branch with non-null apps ends by calling the activity with null.
                applicationSelectedLister.onApplicationSelected(null);
            }
        }

    }

    private void showHideApplicationDetailsDetails(int visibility)
    {
        // Looked up in the activity rather than in this fragment's view, because the details
        // container is part of the activity's layout.
        View detailsView = getActivity().findViewById(R.id.applicationDetails);

        // Should never be null here because the tablet layout should have the applicationDetails identifier
        if (detailsView != null)
        {
            detailsView.setVisibility(visibility);
        }
    }

    private void setVisibleTextNoApplation(boolean visible)
    {
        if (visible)
        {
            // On tablets, showing the no-customization text also removes the details fragment, so
            // no stale details stay beside the message.
            if (UiUtils.isTablet(getActivity()))
            {
                removeFragmentDetails();
            }
            listView.setVisibility(View.GONE);
            txtNoCustomization.setVisibility(View.VISIBLE);
        }
        else
        {
            listView.setVisibility(View.VISIBLE);
            txtNoCustomization.setVisibility(View.GONE);
        }
    }

    public boolean isCategoryPartner()
    {
        // Throws if categories is empty or if the fragment has no category argument.
        return getCategory().equals(categories.get(0));
    }

    public void setVisibleLayoutAuthentication(boolean visible)
    {
        if (getView() != null)
        {
            RelativeLayout ln_authentication = (RelativeLayout) getView().findViewById(R.id.ln_authentication);
            if (visible)
            {
                ln_authentication.setClickable(true);
                ln_authentication.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            else
            {
                ln_authentication.setClickable(false);
                ln_authentication.setVisibility(View.GONE);

                // The list is shown again only when the no-customization text is not visible, so
                // hiding the panel never overrides the no-apps state.
                if (txtNoCustomization.getVisibility() != View.VISIBLE)
                {
                    listView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Guards setSelection against a restored index beyond the list. For example, index 5 with
        // 3 items leaves the scroll position unchanged.
        if (selectedIndex < listView.getCount())
        {
            listView.setSelection(selectedIndex);
        }
    }

    public int getFirstValidIndex()
    {
        // Returns the index of the first app whose status is not INSTALLED, or -1 when every app
        // is INSTALLED, apps is null or there is no activity. For example, statuses INSTALLED then
        // any other value give 1.
        int validIndex = -1;
        if (getActivity() != null && apps != null)
        {
            int tempIndex = 0;
            for (Application app : apps)
            {
                Application.ApplicationVersionStatus applicationStatus = Utils.isAppInstalledAndUpToDate(
                        getActivity(), app);
                if (applicationStatus != ApplicationVersionStatus.INSTALLED)
                {
                    validIndex = tempIndex;
                    break;
                }

                tempIndex++;
            }
        }
        return validIndex;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btnOk:
            // Stores the typed password on the shared DeviceInfo instance, and the task clears it
            // after the request. Without a connection, the activity finishes and the error screen
            // opens instead.
            if (Utils.hasInternetConnection(getActivity()))
            {
                DeviceInfo deviceInfo = DeviceInfo.getInstance(getActivity());
                deviceInfo.setPassword(edtPassword.getText().toString());
                new UserApplicationDownloadAsyncTask().execute(deviceInfo);
            }
            else
            {
                getActivity().finish();
                UiUtils.callErrorActivity(getActivity(), R.string.txt_no_internet_connection);
            }
            break;

        case R.id.btnQuitInstall:
            if (applicationListener != null)
            {
                applicationListener.onClickQuit();
            }
            break;

        case R.id.btnInstallSelected:
            if (applicationListener != null)
            {
                applicationListener.onClickInstall();
            }
            break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves the index restored in onCreateView together with the password flag.
        outState.putInt(UiUtils.EXTRA_INDEX, selectedIndex);
        outState.putBoolean(IS_PASSWORD_REQUIRE, isPasswordRequire);
        super.onSaveInstanceState(outState);
    }

    /**
     * Keeping the category in the arguments bundle lets getCategory read it again after the
     * framework recreates the fragment.
     */
    public static UserApplicationListFragment newInstance(String category)
    {
        UserApplicationListFragment fragment = new UserApplicationListFragment();
        Bundle params = new Bundle();
        params.putString(UiUtils.EXTRA_CATEGORY, category);

        fragment.setArguments(params);
        return fragment;
    }

    public String getCategory()
    {
        // getArguments returns null for a fragment not built through newInstance, and this line
        // then throws NullPointerException.
        return getArguments().getString(UiUtils.EXTRA_CATEGORY);
    }

    private void removeFragmentDetails()
    {
        // Only a fragment placed by showApplicationDetails on a tablet is removed.
        // commitAllowingStateLoss lets this run even after the state has been saved.
        if (appDetailsFragment != null)
        {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.remove(appDetailsFragment);
            trans.commitAllowingStateLoss();
        }
    }

    @SuppressLint("NewApi")
    private void showApplicationDetails(Application application)
    {
        // Tablet case: the details fragment replaces the applicationDetails pane. An
        // IllegalStateException from the transaction is logged and the pane keeps its old content.
        if (UiUtils.isTablet(getActivity()))
        {
            try
            {
                appDetailsFragment = UserApplicationDetailsFragment.newInstance(getCategory(), application);

                FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.replace(R.id.applicationDetails, appDetailsFragment);
                trans.commitAllowingStateLoss();
            }
            catch (IllegalStateException e)
            {
                Logger.error(e);
            }
        }
        else
        {
            // Phone case: the view pager is hidden, the details fragment replaces mainContainer,
            // and the transaction goes on the back stack under APPLICATION_DETAILS_TAG so Back
            // returns to the list. Tabs are removed, the options menu is rebuilt, and the view
            // state becomes APPLICATION_DETAILS.
            if (!apps.isEmpty())
            {
                Activity act = getActivity();
                if (act != null && act instanceof UserApplicationListActivity)
                {
                    act.findViewById(R.id.viewPager).setVisibility(View.GONE);
                    act.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
                }

                UserApplicationDetailsFragment fragment = UserApplicationDetailsFragment.newInstance(getCategory(), application);
                FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                fragment.setHasOptionsMenu(false);
                fragment.setMenuVisibility(false);
                getActivity().invalidateOptionsMenu();
                getActivity().getActionBar().removeAllTabs();

                trans.addToBackStack(Constant.APPLICATION_DETAILS_TAG);
                trans.replace(R.id.mainContainer, fragment);
                trans.commitAllowingStateLoss();
                UserApplicationViewState.updateApplicationState(getActivity().getApplicationContext(),
                        ApplicationViewState.APPLICATION_DETAILS.ordinal());

            }
        }
    }

    public void refreshAdapter()
    {
        // Redraws only when the current adapter is a UserApplicationAdapter whose hasBenefits
        // returns true; otherwise nothing changes.
        if (listView != null)
        {
            ListAdapter currentAdapter = listView.getAdapter();
            if (currentAdapter instanceof UserApplicationAdapter)
            {
                UserApplicationAdapter adapter = (UserApplicationAdapter) currentAdapter;
                if (adapter.hasBenefits())
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Adapter callback; selecting an app in the list leads here rather than to onItemClick.
     */
    @Override
    public void onApplicationSelected(Application app)
    {
        showApplicationDetails(app);
    }

    /**
     * Left empty; item selection arrives through onApplicationSelected from the adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {

    }

    /**
     * Created in onClick on the UI thread, so its field initializers read the fragment's view
     * context there. getView must be non-null at that point.
     */
    private class UserApplicationDownloadAsyncTask extends AsyncTask<DeviceInfo, Void, List<ApplicationList>>
    {
        ProgressDialog dialog;
        Context ctx = getView().getContext();
        RequestManager request = new RequestManager(ctx);

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog = ProgressDialog.show(ctx, ctx.getString(R.string.txt_title_wait),
                    ctx.getString(R.string.txt_please_wait));
            // The dialog cannot be cancelled and menu keys are filtered, so the user waits until
            // onPostExecute closes it.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(UiUtils.avoidMenuKey());
        }

        @Override
        protected List<ApplicationList> doInBackground(DeviceInfo... params)
        {
            List<ApplicationList> list = null;
            try
            {
                // Each caught exception is only logged and leaves list null, as does a null
                // response. onPostExecute then shows the server access error.
                Response<ArrayList<ApplicationList>> response = request.getApplicationList(params[0]);
                if (response != null)
                {
                    list = response.getResult();
                }
            }
            catch (ConnectTimeoutException cte)
            {
                Logger.error(cte);
            }
            catch (JSONException json)
            {
                Logger.error(json);
            }
            catch (ClientProtocolException cp)
            {
                Logger.error(cp);
            }
            catch (IOException ioe)
            {
                Logger.error(ioe);
            }
            catch (IllegalStateException isle)
            {
                Logger.error(isle);
            }
            catch (JsonSyntaxException jse)
            {
                Logger.error(jse);
            }

            if (list != null && !list.isEmpty())
            {
                // Only the first ApplicationList returned is stored in Repository.
                Repository.setAppPartnerList(list.get(0), getActivity());
            }
            // Clears the password on the shared DeviceInfo whether the request succeeded or
            // failed.
            params[0].setPassword("");
            return list;
        }

        @Override
        protected void onPostExecute(List<ApplicationList> result)
        {
            super.onPostExecute(result);
            UiUtils.closeDialog(dialog);
            // On a non-null result the data is reloaded from Repository. Null apps shows a toast
            // and restarts at CheckPermissionActivity, an empty list is shown as a wrong password,
            // and otherwise the screen is redrawn and the listener updates its categories.
            if (result != null)
            {
                categories = Repository.getCategories(ctx);
                apps = Repository.getApplications(getCategory());
                if (apps == null)
                {
                    hideKeyboard();
                    UiUtils.showToast(getActivity(), R.string.txt_update_server);

                    getActivity().finish();
                    Intent it = new Intent(getActivity(), CheckPermissionActivity.class);
                    startActivity(it);

                }
                else if (apps.isEmpty())
                {
                    showPasswordInvalid();
                }
                else
                {
                    hideKeyboard();
                    updateScreen();
                    applicationListener.updateCategories();
                }
            }
            else
            {
                UiUtils.showToast(ctx, R.string.err_access_server);
            }
        }

        private void hideKeyboard()
        {
            Utils.hideKeyboard(getActivity());
            // Also hides any earlier wrong-password message, since both success paths go through
            // here.
            txtInvalidPassword.setVisibility(View.INVISIBLE);
        }

        private void showPasswordInvalid()
        {
            // The activated background and the visible error text flag the field; the message text
            // is set only when a context is available.
            edtPassword.setBackgroundResource(R.drawable.apptheme_textfield_activated_holo_light);
            txtInvalidPassword.setVisibility(View.VISIBLE);
            if (ctx != null)
            {
                txtInvalidPassword.setText((ctx.getResources().getString(R.string.txt_password_wrong)));
            }
        }
    }
}
