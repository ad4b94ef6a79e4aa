/*
 * Keeps the app catalog in static state behind synchronized methods: the categories with their
 * applications, a derived featured category of applications that carry a benefit, the device type,
 * a cached list of B2C category names, and lists of installed and auto-launch applications.
 * setAppList stores the catalog and inserts the featured category near its middle;
 * setAppPartnerList then puts the partner category at index 0 and merges the partner's benefit
 * apps into the featured category. getCategories reads preferences to decide whether the device is
 * not a partner and, on such devices, narrows the stored catalog to B2C entries. The installed and
 * auto-launch list methods are not synchronized.
 */
package br.org.elmetec.b2xmobile.util;

import android.content.Context;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.model.Application.AppType;
import br.org.elmetec.b2xmobile.model.Application.ApplicationVersionStatus;
import br.org.elmetec.b2xmobile.model.ApplicationList;
import br.org.elmetec.b2xmobile.model.DeviceType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Repository class.
 * 
 */
public class Repository {
    /**
     * List of categories
     */
    private static List<ApplicationList> appList = new ArrayList<ApplicationList>();

    /**
     * Starts as an empty DeviceType; clearRepository sets it to null, so getDeviceType returns
     * null until setDeviceType runs again.
     */
    private static DeviceType deviceType = new DeviceType();

    /**
     * List of B2C categories
     */
    private static List<String> b2cCategories = new ArrayList<String>();

    /**
     * Set only inside getCategories from preferences. The featured-list loaders and
     * getApplicationsSelected read whatever the last getCategories call stored, and false before
     * the first call.
     */
    private static boolean hasNotPartnerDevice;

    /**
     * Featured category with the applications that have a benefit
     */
    private static ApplicationList featuredBenefitAppsList = new ApplicationList();

    /**
     * List of successfully installed applications
     */
    private static List<Application> successfullyInstalledApplicationList = new LinkedList<Application>();

    /**
     * List of applications to be auto launched.
     */
    private static LinkedList<Application> applicationAutoLaunchList = new LinkedList<Application>();

    /**
     * Refreshes hasNotPartnerDevice first. On a non-partner device it returns the cached B2C name
     * list, the same list object each time, and builds it on first use; building it also narrows
     * appList to B2C entries. Otherwise it lists every category name in catalog order. A null
     * appList gives an empty list.
     */
    public synchronized static List<String> getCategories(Context context) {
        List<String> categories = new ArrayList<String>();
        hasNotPartnerDevice = isNotPartnerDevice(context);
        if (appList == null) {
            Logger.log("Repository --> appList is NULL");
        } else if (hasNotPartnerDevice) {
            // The cache is rebuilt when it is empty or after clearRepository set it to null, so an
            // empty B2C result is recomputed on every call.
            if (b2cCategories == null || b2cCategories.isEmpty()) {
                b2cCategories = getOnlyB2CCategories(context.getResources().getString(R.string.featured));
            }
            categories = b2cCategories;
        } else {
            for (ApplicationList list : appList) {
                categories.add(list.getCategory());
            }
        }
        return categories;
    }

    /**
     * Keeps only categories with a name and at least one app. The category named like the featured
     * resource keeps just its B2C apps and is listed only if some remain; any other category is
     * kept whole when its first app is B2C. Example: [Featured{B2B,B2C}, Games{B2C,B2B},
     * Tools{B2B}] gives names [Featured, Games], and Featured is left holding only its B2C app.
     */
    private synchronized static List<String> getOnlyB2CCategories(String featured) {
        List<String> categorieList = new ArrayList<String>();
        List<ApplicationList> b2cAppList = new ArrayList<ApplicationList>();

        // Filter B2C Apps
        if (appList != null) {
            for (ApplicationList list : appList) {
                if (list.getApplication() != null && !list.getApplication().isEmpty() && list.getCategory() != null
                        && !list.getCategory().isEmpty()) {
                    if (list.getCategory().equals(featured)) {
                        b2cAppList.add(list);
                        setOnlyB2CApplicationsfromFeaturedCategory(list, categorieList);
                    } else if (list.getApplication().get(0).getType() == AppType.B2C.ordinal()) {
                        b2cAppList.add(list);
                        categorieList.add(list.getCategory());
                    }
                }
                // Persists only B2C Apps
                appList = b2cAppList;
            }
        }
        return categorieList;
    }

    /**
     * Changes the given category in place, replacing its apps with the B2C ones even when none
     * remain, while its name is listed only if some do.
     */
    private static void setOnlyB2CApplicationsfromFeaturedCategory(ApplicationList list, List<String> categoriesList) {
        ArrayList<Application> B2CFeaturedApplications = new ArrayList<Application>();
        for (Application app : list.getApplication()) {
            if (app.getType() == AppType.B2C.ordinal()) {
                B2CFeaturedApplications.add(app);
            }
        }
        list.setApplications(B2CFeaturedApplications);
        if (!B2CFeaturedApplications.isEmpty()) {
            categoriesList.add(list.getCategory());
        }
    }

    /**
     * True as soon as any category has a non-null name and a non-empty app list; false for a null
     * or empty catalog.
     */
    public synchronized static boolean hasApplicationsOnCategories() {
        if (appList == null) {
            return false;
        }

        for (ApplicationList list : appList) {
            if (list.getCategory() != null && list.getApplication() != null && !list.getApplication().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects benefit apps from every category and always replaces featuredBenefitAppsList, even
     * with an empty list. An app listed in two categories is collected twice.
     */
    private synchronized static void loadFeaturedBenefitsFromApplicationList(final List<ApplicationList> appList,
            final Context context) {
        ArrayList<Application> myList = new ArrayList<Application>();
        for (ApplicationList singleAppList : appList) {
            for (Application app : singleAppList.getApplication()) {

                // Filter B2B Applications with B2C Partner Device
                if (hasNotPartnerDevice && app.getType() == AppType.B2B.ordinal()) {
                    // B2B apps are skipped using the flag from the last getCategories call; apps
                    // without a benefit reach the empty branch below and are left out too.
                    continue;
                } else if (app.getBenefit() == null) {
                    // Verifies if the application has benefit.
                    // If doesnt has, continue the loop else save the app.
                } else {
                    myList.add(app);
                }
            }
        }
        createFeaturedCategory(myList, context);
    }

    /**
     * Names the category with the featured string resource, the same text getOnlyB2CCategories
     * matches, and swaps in a new featured object rather than editing the old one.
     */
    private synchronized static void createFeaturedCategory(ArrayList<Application> applicationsWithBenefit,
            Context context) {
        // creats the Featured List.
        ApplicationList appslist = new ApplicationList();
        appslist.setCategory(context.getString(R.string.featured));
        appslist.setApplications(applicationsWithBenefit);
        featuredBenefitAppsList = appslist;
    }

    /**
     * Creates or populates the existing featured benefits category.
     * 
     */
    private synchronized static void loadFeaturedBenefitsFromPartnerApplicationList(final ApplicationList appList,
            final Context context) {
        // Only partner apps with a non-null benefit are merged; when none has one, the featured
        // category is left untouched.
        ArrayList<Application> applicatonsWithBenefit = new ArrayList<Application>();
        for (Application app : appList.getApplication()) {
            if (app.getBenefit() != null) {
                applicatonsWithBenefit.add(app);
            }
        }
        if (applicatonsWithBenefit.size() > 0) {
            // If exist a list of benefit apps but the feature list is loaded (I
            // mean has a featured category), so just populate it with the
            // loaded applications.
            if (featuredBenefitAppsList != null) {
                // Appends to the existing featured list without checking for duplicates, so
                // repeated calls with the same partner list add the same apps again.
                featuredBenefitAppsList.getApplication().addAll(applicatonsWithBenefit);
                // getCategories also refreshes hasNotPartnerDevice and may narrow appList to B2C
                // entries. The featured category is inserted only if its name is not listed yet.
                // Repository.appList is written out because the parameter appList hides the field.
                if (!getCategories(context).contains(featuredBenefitAppsList.getCategory())) {
                    addBenefitsOnList(Repository.appList);
                }
            } else {
                // Reached when setAppList was given an empty catalog, which sets the featured list
                // to null. The catalog then holds just the partner category, so addBenefitsOnList
                // puts the new featured category at index 1, after it.
                createFeaturedCategory(applicatonsWithBenefit, context);
                if (hasFeaturedBenefits()) {
                    addBenefitsOnList(Repository.appList);
                }
            }
        }
    }

    /**
     * Return list of apps by category name.
     * 
     */
    public synchronized static List<Application> getApplications(String category) {
        // Returns the app list of the first category whose name equals the argument, or null if no
        // name matches or either input is null.
        List<Application> applications = null;
        if (appList != null && category != null) {
            for (ApplicationList applist : appList) {
                if (applist != null && applist.getCategory() != null && applist.getCategory().equals(category)) {
                    applications = applist.getApplication();
                    break;
                }
            }
        }
        return applications;
    }

    /**
     * Add the benefit categoryList.
     * 
     */
    public synchronized static void addBenefitsOnList(List<ApplicationList> applist) {
        // Inserts at index size/2, except that a one-element list gets index 1 so the featured
        // category comes after the single entry. Sizes 0, 1, 4 and 5 give indexes 0, 1, 2 and 2.
        // The given list must support add(index, element).
        int appListSize = applist.size();
        if (appListSize == 1) {
            applist.add(1, featuredBenefitAppsList);
        } else {
            applist.add(appListSize / 2, featuredBenefitAppsList);
        }
    }

    /**
     * Sets list of categories.
     * 
     */
    public synchronized static void setAppList(List<ApplicationList> appList, Context context) {
        // A non-empty catalog has its featured category rebuilt and, if that holds any app,
        // inserted into the given list. A null or empty catalog clears the featured category. The
        // caller's list object itself becomes the stored catalog.
        if (appList != null && appList.size() > 0) {
            loadFeaturedBenefitsFromApplicationList(appList, context);
            if (hasFeaturedBenefits()) {
                addBenefitsOnList(appList);
            }
        } else {
            featuredBenefitAppsList = null;
        }
        Repository.appList = appList;
    }

    /**
     * Puts the partner application list at the first index of the App List,
     * then loads its featured benefits.
     * 
     */
    public synchronized static void setAppPartnerList(ApplicationList appListPartner, Context context) {
        // Does nothing while appList is null, either before setAppList or after clearRepository.
        // On a non-empty catalog, index 0 is overwritten, so whatever category sits first is
        // replaced by the partner category.
        if (Repository.appList != null) {
            if (Repository.appList.isEmpty()) {
                Repository.appList.add(appListPartner);
            } else {
                Repository.appList.set(0, appListPartner);
            }
            loadFeaturedBenefitsFromPartnerApplicationList(appListPartner, context);
        }
    }

    /**
     * Returns the stored list object itself, so changes a caller makes act on the repository.
     */
    public static synchronized List<ApplicationList> getAppList() {
        return appList;
    }

    /**
     * Return all applications selected.
     * 
     */
    public synchronized static List<Application> getApplicationsSelected(Context context) {
        // Gathers apps that are selected or mandatory, in catalog order. B2B apps are skipped on
        // non-partner devices, duplicates are dropped by equals, and apps whose
        // Utils.isAppInstalledAndUpToDate status is INSTALLED are left out.
        List<Application> appsSelected = new ArrayList<Application>();
        if (appList != null) {
            for (ApplicationList applicationList : appList) {
                if (applicationList.getApplication() != null) {
                    for (Application app : applicationList.getApplication()) {
                        // Filter B2B Applications
                        if (hasNotPartnerDevice && app.getType() == AppType.B2B.ordinal()) {
                            continue;
                        } else if ((app.isSelected() || app.isMandatory()) && !appsSelected.contains(app)
                                && Utils.isAppInstalledAndUpToDate(context, app) != ApplicationVersionStatus.INSTALLED) {
                            appsSelected.add(app);
                        }
                    }
                }
            }
        }
        return appsSelected;
    }

    /**
     * Return all applications by Id.
     * 
     */
    public synchronized static List<Application> getApplicationsByIds(long[] appIds) {
        // Results are ordered by category first, then by the order of appIds within each category.
        // An app found in several categories or matched by a repeated id appears once.
        List<Application> appsSelected = new ArrayList<Application>();
        if (appList != null) {
            for (ApplicationList applicationList : appList) {
                for (long appId : appIds) {
                    for (Application app : applicationList.getApplication()) {
                        if (app.getId() == appId && !appsSelected.contains(app)) {
                            appsSelected.add(app);
                        }
                    }
                }
            }
        }
        return appsSelected;
    }

    public static synchronized Application getApplicationById(long appId, Context context) {
        Application result = null;
        // Searches only the selected apps that are not yet installed, so an app that is in the
        // catalog but unselected or already installed gives null.
        List<Application> appsSelected = getApplicationsSelected(context);
        for (Application app : appsSelected) {
            if (app.getId() == appId) {
                result = app;
                break;
            }
        }
        return result;
    }

    /**
     * Return all applications Ids selected.
     * 
     */
    public synchronized static long[] getApplicationIdsSelected(Context context) {
        List<Application> appsSelected = getApplicationsSelected(context);
        // The array is sized from the list, so the ids keep the order of getApplicationsSelected
        // and an empty selection gives an empty array.
        long[] ids = new long[appsSelected.size()];

        int i = 0;
        for (Application app : appsSelected) {
            ids[i++] = app.getId();
        }
        return ids;
    }

    /**
     * Returns the device type.
     * 
     */
    public synchronized static DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * Sets the device type.
     * 
     */
    public synchronized static void setDeviceType(DeviceType deviceType) {
        Repository.deviceType = deviceType;
    }

    public synchronized static ApplicationList getFeaturedBenefitList() {
        return featuredBenefitAppsList;
    }

    private synchronized static boolean hasFeaturedBenefits() {
        // A null featured list, a null app list and an empty app list all count as having no
        // benefits.
        return featuredBenefitAppsList != null && featuredBenefitAppsList.getApplication() != null
                && !featuredBenefitAppsList.getApplication().isEmpty();
    }

    public synchronized static void updateFeaturedBenefitAppListFromPermission(Context context) {
        // Verifies if the featured benefits list is loaded and if has benefit.
        if (featuredBenefitAppsList == null || featuredBenefitAppsList.getApplication() == null) {
            return;
        }
        // Creates a new App List with the Acceptable Apps.
        ArrayList<Application> applications = new ArrayList<Application>();
        for (Application app : featuredBenefitAppsList.getApplication()) {
            if (cannAddInFeature(context, app)) {
                applications.add(app);
            }
        }
        // Saves the app list with the acceptable ones.
        featuredBenefitAppsList.setApplications(applications);
    }

    private static boolean cannAddInFeature(Context context, Application application) {
        boolean result;
        // Preferences are read again for each app checked. A null app is never accepted.
        B2XPreferences pref = new B2XPreferences(context);
        boolean isPartnerAccepted = B2XPreferences.hasState(pref.getState(), B2XPreferences.PARTNER_TOU_ACCEPTED);
        if (application != null) {
            boolean isValidB2BFeature = isPartnerAccepted && application.getType() == AppType.B2B.ordinal();
            boolean isValidB2CFeature = application.getType() == AppType.B2C.ordinal();
            result = isValidB2BFeature || isValidB2CFeature;
        } else {
            result = false;
        }
        return result;
    }

    public static boolean isNotPartnerDevice(Context context) {
        boolean isNotPartnerDevice;
        // Without a context the device counts as a partner device.
        if (context == null) {
            isNotPartnerDevice = false;
        } else {
            B2XPreferences preferences = new B2XPreferences(context);
            isNotPartnerDevice = B2XPreferences.hasState(preferences.getState(), B2XPreferences.NOT_PARTNER_DEVICE);
        }
        return isNotPartnerDevice;
    }

    public synchronized static void clearRepository() {
        // Leaves the installed and auto-launch lists as they are. Afterwards getCategories returns
        // an empty list, setAppPartnerList does nothing, and a later getCategories on a
        // non-partner device rebuilds the B2C cache.
        deviceType = null;
        featuredBenefitAppsList = null;
        appList = null;
        b2cCategories = null;
    }

    /**
     * Get the successfully installed applications.
     * 
     * @return List<Application> list of successfully installed applications
     */
    public static List<Application> getSuccessfullyInstalledApplicationList() {
        // Returns the list object itself, so callers see and can change the shared contents.
        return successfullyInstalledApplicationList;
    }

    /**
     * Set the successfully installed applications.
     * 
     * @param applicationListInstalledSuccessfully
     *            The list of applications
     */
    public static void setSuccessfullyInstalledApplicationList(
            List<Application> applicationListInstalledSuccessfully) {
        // Appends rather than replaces; earlier entries stay until
        // clearSuccessfullyInstalledApplicationList runs.
        for (Application application : applicationListInstalledSuccessfully) {
            successfullyInstalledApplicationList.add(application);
        }
    }

    /**
     * Clears the list of successfully installed applications.
     * 
     */
    public static void clearSuccessfullyInstalledApplicationList() {
        successfullyInstalledApplicationList.clear();
    }

    /**
     * Get the application list of autolaunch apps.
     * 
     * @return application list of autolaunch apps.
     */
    public static LinkedList<Application> getApplicationAutoLaunchList() {
        // Returns the list object itself, so callers can take entries off it directly.
        return applicationAutoLaunchList;
    }

    /**
     * Add an application to the Application List Autolaunch.
     * 
     * @param applicationAutoLaunch
     *            Application.
     */
    public static void setApplicationAutoLaunchList(Application applicationAutoLaunch) {
        // Adds one app to the end of the list; duplicates and null are added as given.
        applicationAutoLaunchList.add(applicationAutoLaunch);
    }

    /**
     * Clears the application list of autolaunch apps.
     */
    public static void clearApplicationAutoLaunchList() {
        applicationAutoLaunchList.clear();
    }

}
