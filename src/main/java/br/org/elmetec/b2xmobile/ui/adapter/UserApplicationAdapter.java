/*
 * Shows a list of applications as adapter rows of fixed slots, with benefit banners in the first
 * row when any application is featured. The constructor scans the list once to collect featured
 * applications, picks three or four slots per row from the screen width, and sizes banners.
 * getCount, getItemViewType and getCurrentIndex then share that state to give each row position a
 * layout and the index of its first application. getView inflates or reuses a row through one of
 * four holders and walks its slots. Each slot is filled with an application through
 * buildApplicationItem or with banners through manageBannerItems. Taps on a slot or banner go to
 * one listener, while checkbox taps go through onClick, which stores the selection and notifies
 * the other listener.
 */
package br.org.elmetec.b2xmobile.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.B2XApp;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.model.ApplicationItemBanner;
import br.org.elmetec.b2xmobile.model.ApplicationItemView;
import br.org.elmetec.b2xmobile.model.Benefit;
import br.org.elmetec.b2xmobile.network.imagePool.ImagePool;
import br.org.elmetec.b2xmobile.samsungapps.util.Util;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A row holds several applications, so row positions and application indexes differ;
 * getCurrentIndex converts a row position into the index of its first application, while getItem
 * takes an application index directly.
 */
public class UserApplicationAdapter extends ArrayAdapter<Application> implements View.OnClickListener {

  /**
   * getItemViewType returns the ordinals of these constants as view types, so their order and
   * count must stay in step with getViewTypeCount, which reports 4 when banners exist.
   */
  public enum RowType {
    NORMAL_ROW,
    SINGLE_ROW_BENEFIT,
    MULTIPLE_ROW_BENEFIT,
    MULTIPLE_ROW_BENEFIT_WITH_SINGLE_ITEM
  }

  /**
   * Slots rendered in row 0 for a single banner on a four-per-line screen: the banner plus two
   * applications.
   */
  private static final int NUMBER_OF_APPLICATIONS_PER_LINE_SINGLE_ROW_BENEFIT = 3;
  /**
   * A row of several banners has one slot, which holds the whole banner container.
   */
  private static final int NUMBER_OF_APPLICATIONS_PER_LINE_MULTIPLE_ROW_BENEFIT = 1;
  /**
   * On three-per-line screens the banner row has two slots: the banners and one application.
   */
  private static final int NUMBER_OF_APPLICATIONS_PER_LINE_MULTIPLE_ROW_BENEFIT_WITH_SINGLE_ITEM = 2;
  /**
   * Extra slots counted when banners take part of row 0; this matches the offset of 2 that
   * getCurrentIndex derives from NUMBER_OF_APPLICATIONS_PER_LINE_NO_LARGE_SCREEN - 1.
   */
  private static final int ITENS_OCCUPIED_BY_BANNER_SMARTPHONE_SMALL_TABLET = 2;
  /**
   * Tablets whose display width in pixels reaches this value get four slots per row.
   */
  public static final int MINIMUM_WIDTH = 1024;
  private static final int NUMBER_OF_APPLICATIONS_PER_LINE_LARGE_SCREEN = 4;
  private static final int NUMBER_OF_APPLICATIONS_PER_LINE_NO_LARGE_SCREEN = 3;
  /**
   * Extra slots counted when several banners fill the whole first row of a four-per-line screen.
   */
  private static final int ITENS_OCCUPIED_BY_BANNER_TABLET = 4;
  /**
   * Start index for row 0 when banners exist; getView increments it past the banner slot, so the
   * next slot shows application 0.
   */
  private static final int BANNER_INDEX = -1;
  private int amountOfFeaturedBanners;
  /**
   * Three or four, fixed at construction; getView works on a local copy because banner rows render
   * fewer slots than this.
   */
  private int numberOfApplicationsPerLine;
  /**
   * Container that already received the banner views; while it is set, later renders do not
   * rebuild the banners.
   */
  private LinearLayout benefitContainer;
  private List<Application> featuredApplications;

  /**
   * Interface implemented by activities that wants to receive notification of application selection event.
   */
  public interface ApplicationSelectedListener {
    /**
     * This method is called when the user selects an application of the list.
     * 
     * @param application
     *          Used as notification data.
     */
    void onApplicationSelected(Application application);
  }

  /**
   * The context from the parent activity.
   */
  private Context ctx;

  /**
   * Control the downloads and cache of images used by the application.
   */
  private ImagePool imageManager;

  /**
   * Holds all the application to show.
   */
  private List<Application> userApplications;

  /**
   * Listener used to send notifications about events.
   */
  private ApplicationSelectedListener listener;

  private ApplicationSelectedListener userApplicationListFragmentListener;

  boolean isTablet;

  private int bannerWidth;
  private LinearLayout.LayoutParams labelLayoutParams;
  private boolean hasBenefits;

  /**
   * Constructor.
   * 
   * @param currentActivity
   *          The current context of the activity.
   * @param userApplications
   *          A list of applications.
   * @param l
   *          Listener to be notified of events.
   * @param userApplicationListFragmentListener
   *          Listener notified when an application item or banner is clicked.
   */
  public UserApplicationAdapter(
      Activity currentActivity,
      List<Application> userApplications,
      ApplicationSelectedListener l,
      ApplicationSelectedListener userApplicationListFragmentListener) {
    // Resource id 0 and no backing list: getCount, getItem and getItemId are answered from
    // userApplications instead.
    super(currentActivity, 0);

    this.ctx = currentActivity;
    this.imageManager = B2XApp.getInstance().getImagePool();
    this.userApplications = userApplications;
    this.listener = l;
    this.userApplicationListFragmentListener = userApplicationListFragmentListener;
    this.featuredApplications = new ArrayList<Application>();
    this.hasBenefits = false;
    // One pass records the version status of optional applications and gathers featured
    // applications in list order, which is the order their banners are shown in.
    for (Application application : userApplications) {
      if (!application.isMandatory()) {
        application.setApplicationVersionStatus(Utils.isAppInstalledAndUpToDate(ctx, application));
      }

      if (application.getBenefit() != null) {
        this.hasBenefits = true;
        if (application.getBenefit().isFeaturedBanner()) {
          this.featuredApplications.add(application);
        }
      }
    }

    this.amountOfFeaturedBanners = featuredApplications.size();
    DisplayMetrics metrics = new DisplayMetrics();
    // The window's width in pixels decides the slot count and the banner width.
    currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    if (UiUtils.isTablet(currentActivity)) {
      isTablet = true;
      if (metrics.widthPixels >= MINIMUM_WIDTH) {
        this.numberOfApplicationsPerLine = NUMBER_OF_APPLICATIONS_PER_LINE_LARGE_SCREEN;
        if (amountOfFeaturedBanners > 0) {
          // The cast applies to the rounded weighted width before the integer division by 2, so
          // each banner takes half of that width, rounded down.
          this.bannerWidth = (int) (UiUtils.APPLICATION_LIST_WIDTH_WEIGHT_CONTAINER * (UiUtils.APPLICATION_CONTAINER_WIDHT_WEIGHT_TABLET * metrics.widthPixels) + 0.5) / 2;
        }
      } else {
        this.numberOfApplicationsPerLine = NUMBER_OF_APPLICATIONS_PER_LINE_NO_LARGE_SCREEN;
        if (amountOfFeaturedBanners > 0) {
          // On smaller tablets and on phones the banner width is the weighted width scaled by the
          // banner weight; without featured banners bannerWidth stays 0.
          this.bannerWidth = (int) ((UiUtils.APPLICATION_LIST_WIDTH_WEIGHT_CONTAINER * (UiUtils.APPLICATION_CONTAINER_WIDHT_WEIGHT_TABLET * metrics.widthPixels) + 0.5) * UiUtils.APPLICATION_BANER_WIDTH_WEIGHT);
        }
      }
    } else {
      isTablet = false;
      this.numberOfApplicationsPerLine = NUMBER_OF_APPLICATIONS_PER_LINE_NO_LARGE_SCREEN;
      if (amountOfFeaturedBanners > 0) {
        this.bannerWidth = (int) ((metrics.widthPixels + 0.5F) * UiUtils.APPLICATION_BANER_WIDTH_WEIGHT);
      }
    }

    // This single params object is later given to every banner view, fixing its width to
    // bannerWidth and its height to the application item height.
    labelLayoutParams = new LinearLayout.LayoutParams(
        bannerWidth,
        (int) ctx.getResources().getDimension(R.dimen.application_item_height));
  }

  /**
   * Return the number of rows in the list.
   */
  @Override
  public int getCount() {
    // Adds all the itens with those used by the banners
    int extraItems = 0;
    // The banners take the place of extra slots. For example, 7 applications at 3 per line give
    // ceil((7 + 2) / 3) = 3 rows; at 4 per line one banner gives ceil((7 + 2) / 4) = 3 rows and
    // several give ceil((7 + 4) / 4) = 3 rows.
    if (amountOfFeaturedBanners > 0) {
      // Three-per-line screens and a single banner take two slots of row 0; only several banners
      // on a four-per-line screen take all four.
      if (numberOfApplicationsPerLine == NUMBER_OF_APPLICATIONS_PER_LINE_NO_LARGE_SCREEN
          || amountOfFeaturedBanners == 1) {
        extraItems = ITENS_OCCUPIED_BY_BANNER_SMARTPHONE_SMALL_TABLET;
      } else {
        extraItems = ITENS_OCCUPIED_BY_BANNER_TABLET;
      }
    }

    // A null list gives no rows.
    return (userApplications != null) ?
        (int) Math.ceil((double) (userApplications.size() + extraItems) / numberOfApplicationsPerLine) : 0;
  }

  /**
   * Gets the Id of the selected application.
   * 
   * @param position
   *          The selected position.
   */
  @Override
  public long getItemId(int position) {
    // The position is checked against the application list itself, and -1 is answered past its
    // end.
    return (position < userApplications.size()) ? userApplications.get(position).getId() : -1;
  }

  @Override
  public int getViewTypeCount() {
    // With no banners only NORMAL_ROW is ever returned, so one type is enough.
    return (amountOfFeaturedBanners > 0) ? 4 : 1;
  }

  @Override
  public int getItemViewType(int position) {
    int rowType;
    // Only row 0 can hold banners; every other row is a plain row.
    if (position != 0) {
      rowType = RowType.NORMAL_ROW.ordinal();
    } else {
      // On three-per-line screens row 0 uses the banners-plus-one-application layout whatever the
      // banner count: two banners on a phone give MULTIPLE_ROW_BENEFIT_WITH_SINGLE_ITEM, while two
      // on a four-per-line tablet give MULTIPLE_ROW_BENEFIT.
      if ((numberOfApplicationsPerLine == NUMBER_OF_APPLICATIONS_PER_LINE_NO_LARGE_SCREEN)
          && (amountOfFeaturedBanners > 0)) {
        rowType = RowType.MULTIPLE_ROW_BENEFIT_WITH_SINGLE_ITEM.ordinal();
      } else if (amountOfFeaturedBanners == 1) {
        rowType = RowType.SINGLE_ROW_BENEFIT.ordinal();
      } else if (amountOfFeaturedBanners > 1) {
        rowType = RowType.MULTIPLE_ROW_BENEFIT.ordinal();
      } else {
        rowType = RowType.NORMAL_ROW.ordinal();
      }
    }

    return rowType;
  }

  /**
   * Return the current index taking in consideration the banners.
   * 
   * @param position
   *          The item's position.
   * @return The current index taking in consideration the banners.
   */
  public int getCurrentIndex(int position) {
    int i = 0;
    if (amountOfFeaturedBanners > 0) {
      if (position == 0) {
        i = BANNER_INDEX;
      } else {
        // Offset for the slots row 0 used up. On a phone with banners, row 1 starts at 3 * 1 - 2 =
        // 1 because row 0 showed application 0 beside the banners; with one banner at four per
        // line, 4 - 2 = 2 after applications 0 and 1; with several banners, 4 - 4 = 0.
        int positionOccupiedByBanner;
        if (numberOfApplicationsPerLine == NUMBER_OF_APPLICATIONS_PER_LINE_LARGE_SCREEN
            && amountOfFeaturedBanners > 1) {
          positionOccupiedByBanner = NUMBER_OF_APPLICATIONS_PER_LINE_LARGE_SCREEN;
        } else {
          positionOccupiedByBanner = NUMBER_OF_APPLICATIONS_PER_LINE_NO_LARGE_SCREEN - 1;
        }
        i = (numberOfApplicationsPerLine * position) - positionOccupiedByBanner;
      }
    } else {
      // Without banners rows are plain: row 2 at three per line starts at application 6.
      i = (numberOfApplicationsPerLine * position);
    }
    return i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    SingleBenefitHolder singleBenefitHolder = null;
    MultipleBenefitHolder multipleBenefitHolder = null;
    MultipleBenefitHolderSmartPhone multipleBenefitHolderSmartphone = null;
    int initialItemLayoutPosition = 0;
    // The framework hands back only a convertView of the same view type, so casting its tag below
    // matches the holder type chosen from this value.
    int itemViewType = getItemViewType(position);
    int currentIndex = getCurrentIndex(position);
    int numberOfApplicationsPerLine = this.numberOfApplicationsPerLine;

    // A new row gets its layout and holder by type, and banner rows also set the local slot count.
    if (convertView == null) {
      if (itemViewType == RowType.SINGLE_ROW_BENEFIT.ordinal()) {
        numberOfApplicationsPerLine = NUMBER_OF_APPLICATIONS_PER_LINE_SINGLE_ROW_BENEFIT;
        convertView = LayoutInflater.from(ctx).inflate(R.layout.application_row_benefits, parent, false);
        singleBenefitHolder = new SingleBenefitHolder(convertView);
        convertView.setTag(singleBenefitHolder);
      } else if (itemViewType == RowType.NORMAL_ROW.ordinal()) {
        // The four-slot layout is used only by tablets running four per line; other plain rows use
        // the three-slot layout, and the holder gets the matching number of slots.
        boolean isTabletWithFourItems = isTablet && numberOfApplicationsPerLine != NUMBER_OF_APPLICATIONS_PER_LINE_NO_LARGE_SCREEN;

        if (isTabletWithFourItems) {
          convertView = LayoutInflater.from(ctx).inflate(R.layout.application_row, parent, false);
        } else {
          convertView = LayoutInflater.from(ctx).inflate(R.layout.application_row_smartphone, parent, false);
        }

        holder = new ViewHolder(convertView, isTabletWithFourItems);
        convertView.setTag(holder);
      } else if (itemViewType == RowType.MULTIPLE_ROW_BENEFIT.ordinal()) {
        numberOfApplicationsPerLine = NUMBER_OF_APPLICATIONS_PER_LINE_MULTIPLE_ROW_BENEFIT;
        convertView = LayoutInflater.from(ctx).inflate(R.layout.application_row_multiple_benefits, parent, false);
        // A new row has its own container, so the banners are added to it on this render.
        benefitContainer = null;
        multipleBenefitHolder =
            new MultipleBenefitHolder(
                convertView, buildApplicationBanners(amountOfFeaturedBanners, convertView, labelLayoutParams));
        convertView.setTag(multipleBenefitHolder);
      } else {
        numberOfApplicationsPerLine = NUMBER_OF_APPLICATIONS_PER_LINE_MULTIPLE_ROW_BENEFIT_WITH_SINGLE_ITEM;
        convertView =
            LayoutInflater.from(ctx).inflate(R.layout.application_row_multiple_benefits_single_item, parent, false);
        benefitContainer = null;
        multipleBenefitHolderSmartphone =
            new MultipleBenefitHolderSmartPhone(convertView, buildApplicationBanners(
                amountOfFeaturedBanners, convertView, labelLayoutParams));
        convertView.setTag(multipleBenefitHolderSmartphone);
      }
    } else {
      // A recycled row needs only its slot count and holder restored; its banners are not rebuilt
      // here.
      if (itemViewType == RowType.SINGLE_ROW_BENEFIT.ordinal()) {
        numberOfApplicationsPerLine = NUMBER_OF_APPLICATIONS_PER_LINE_SINGLE_ROW_BENEFIT;
        singleBenefitHolder = (SingleBenefitHolder) convertView.getTag();
      } else if (itemViewType == RowType.NORMAL_ROW.ordinal()) {
        holder = (ViewHolder) convertView.getTag();
      } else if (itemViewType == RowType.MULTIPLE_ROW_BENEFIT.ordinal()) {
        numberOfApplicationsPerLine = NUMBER_OF_APPLICATIONS_PER_LINE_MULTIPLE_ROW_BENEFIT;
        multipleBenefitHolder = (MultipleBenefitHolder) convertView.getTag();
      } else {
        numberOfApplicationsPerLine = NUMBER_OF_APPLICATIONS_PER_LINE_MULTIPLE_ROW_BENEFIT_WITH_SINGLE_ITEM;
        multipleBenefitHolderSmartphone = (MultipleBenefitHolderSmartPhone) convertView.getTag();
      }

    }

    // Slots are walked left to right; currentIndex advances with every filled slot, including the
    // banner slot, which moves it from -1 to 0.
    for (; initialItemLayoutPosition < numberOfApplicationsPerLine; initialItemLayoutPosition++) {

      ApplicationItemView currentApplication = null;
      List<ApplicationItemBanner> baners = null;
      LinearLayout container = null;

      // Once cached, the container is reused until a new banner row is inflated.
      if (benefitContainer != null) {
        container = benefitContainer;
      }

      if (holder != null) {
        currentApplication = holder.applicationItemViewHolder.get(initialItemLayoutPosition);
      } else if (singleBenefitHolder != null) {
        if (currentIndex != BANNER_INDEX) {
          // Slot 0 of this layout is the banner, so application slots are read one lower: slot 1
          // shows application 0 in view 0.
          currentApplication = singleBenefitHolder.applicationItemViewHolder.get(initialItemLayoutPosition - 1);
        } else {
          baners = singleBenefitHolder.getApplicationBanners();
        }
      } else if (multipleBenefitHolder != null
          && itemViewType == RowType.MULTIPLE_ROW_BENEFIT.ordinal()) {
        baners = multipleBenefitHolder.getApplicationBanners();
        if (container == null) {
          container = multipleBenefitHolder.getApplicationsContainner();
        }
      } else if (multipleBenefitHolderSmartphone != null) {
        if (currentIndex != BANNER_INDEX) {
          currentApplication =
              multipleBenefitHolderSmartphone.applicationItemViewHolder.get(initialItemLayoutPosition - 1);
        } else {
          baners = multipleBenefitHolderSmartphone.getApplicationBanners();
          if (container == null) {
            container = multipleBenefitHolderSmartphone.getApplicationsContainner();
          }
        }
      }

      // The banner index -1 always passes this test; past the end of the list the remaining slots
      // are hidden.
      if (currentIndex < userApplications.size()) {

        if (baners != null
            && (amountOfFeaturedBanners > 0)
            && (currentIndex == BANNER_INDEX)) {
          if (benefitContainer == null) {
            // Only the first render of a banner row passes its container. Later renders pass
            // null, and manageBannerItems then returns early unless a single banner is shown in
            // its own slot.
            manageBannerItems(baners, featuredApplications, container);
            benefitContainer = container;
          } else {
            manageBannerItems(baners, featuredApplications, null);
          }
        } else {
          Application item = userApplications.get(currentIndex);

          // Slots whose view was not found are skipped.
          if ((currentApplication != null)
              && (currentApplication.getViewHolder() != null)) {
            currentApplication.getViewHolder().setVisibility(View.VISIBLE);
            buildApplicationItem(currentApplication, item, currentIndex);
          }
        }
        currentIndex++;
      } else {
        if (currentApplication != null) {
          // INVISIBLE keeps the empty slot's space in the row; a banner slot has no application
          // view, so nothing is hidden there.
          currentApplication.getViewHolder().setVisibility(View.INVISIBLE);
        }
      }
    }

    // Only the last row gets bottom padding the height of the smartButtonHeight dimension.
    if (position == getCount() - 1) {
      convertView.setPadding(0, 0, 0,
          (int) convertView.getResources().getDimension(R.dimen.smartButtonHeight));
    } else {
      // Reset because a recycled view may have been the last row before.
      convertView.setPadding(0, 0, 0, 0);
    }
    return convertView;
  }

  private void buildApplicationItem(final ApplicationItemView applicationItemView, final Application application,
      final int position) {
    View viewHolder = applicationItemView.getViewHolder();
    LinearLayout installedLabelLayout = applicationItemView.getInstalledLabelLayout();
    LinearLayout updateLabelLayout = applicationItemView.getUpdateLabelLayout();
    CheckBox chckSelected = applicationItemView.getChckSelected();
    ImageView imgIcon = applicationItemView.getImgIcon();
    TextView txtName = applicationItemView.getTxtName();
    TextView txtDescription = applicationItemView.getTxtDescription();

    // A new listener on each bind captures this application, so a recycled slot reports the
    // application it now shows.
    applicationItemView.getViewHolder().setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        userApplicationListFragmentListener.onApplicationSelected(application);
      }
    });

    // Sets the name.
    txtName.setText(application.getName().trim());

    // Gift icon for any benefit, cleared otherwise so a recycled slot does not keep it.
    if (application.getBenefit() != null) {
      txtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_gift, 0, 0, 0);
      txtName.setCompoundDrawablePadding(viewHolder.getResources().getInteger(R.integer.gift_icon_padding_application));
    } else {
      txtName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    // Sets the description.
    txtDescription.setText(application.getDescription(getContext()));

    // Sets the selection ability
    chckSelected.setButtonDrawable(application.isMandatory() ? R.drawable.select_app_mandatory
        : R.drawable.selector_checkbox);

    // Sets if the application is selected.
    chckSelected.setChecked(application.isSelected());
    chckSelected.setOnClickListener(this);
    // The tag is the application's index in userApplications, which onClick passes to getItem.
    chckSelected.setTag(position);

    // Gets the icon.
    imgIcon.setTag(application.getIconUrl());
    imageManager.getImage(application.getIconUrl(), imgIcon);

    // Fresh params on each bind, so a BELOW or ALIGN_PARENT_TOP rule from an earlier binding does
    // not remain.
    RelativeLayout.LayoutParams checkBoxParameters =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

    // The status is checked again on every bind instead of being read from the value the
    // constructor stored.
    Application.ApplicationVersionStatus applicationStatus = Utils.isAppInstalledAndUpToDate(ctx, application);

    // Installed and up to date: the checkbox is hidden and disabled and only the installed label
    // shows.
    if (applicationStatus == Application.ApplicationVersionStatus.INSTALLED) {
      chckSelected.setEnabled(false);
      chckSelected.setVisibility(View.GONE);
      installedLabelLayout.setVisibility(View.VISIBLE);
      updateLabelLayout.setVisibility(View.INVISIBLE);
    } else if (applicationStatus == Application.ApplicationVersionStatus.OLD_VERSION) {
      chckSelected.setEnabled(true);
      chckSelected.setVisibility(View.VISIBLE);
      checkBoxParameters.addRule(RelativeLayout.BELOW, updateLabelLayout.getId());
      updateLabelLayout.setVisibility(View.VISIBLE);
      installedLabelLayout.setVisibility(View.INVISIBLE);
    } else {
      chckSelected.setEnabled(true);
      chckSelected.setVisibility(View.VISIBLE);
      checkBoxParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      installedLabelLayout.setVisibility(View.INVISIBLE);
      updateLabelLayout.setVisibility(View.INVISIBLE);
    }
    chckSelected.setLayoutParams(checkBoxParameters);
  }

  /**
   * Fills one banner with the featured title and short description in the current language and its
   * banner image, shows it, and sends taps to the fragment listener with this application.
   */
  private void buildBannerItem(ApplicationItemBanner currentBenefitItemView, final Application currentApplication) {
    Benefit currentBenefit = currentApplication.getBenefit();
    String currentLanguage = Util.getCurrentLanguage();
    currentBenefitItemView.getTxtName().setText(currentBenefit.getFeatureTitle(currentLanguage));
    currentBenefitItemView.getTxtDescription().setText(
        currentBenefit.getFeatureShortDescription(currentLanguage));
    ImageView benefitImage = currentBenefitItemView.getBenefitImage();
    benefitImage.setTag(currentBenefit.getBanner());
    imageManager.getImage(currentBenefit.getBanner(), benefitImage);
    currentBenefitItemView.getViewHolder().setVisibility(View.VISIBLE);
    currentBenefitItemView.getViewHolder().setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        userApplicationListFragmentListener.onApplicationSelected(currentApplication);
      }
    });
  }

  private void manageBannerItems(
      List<ApplicationItemBanner> banners, List<Application> featuredApplications, LinearLayout container) {
    Application currentApplication;
    ApplicationItemBanner currentBennefitItem;

    // One banner on a four-per-line screen has its own fixed slot in the single-benefit layout, so
    // it is refilled on every render and needs no container.
    if ((this.amountOfFeaturedBanners == 1)
        && (numberOfApplicationsPerLine != NUMBER_OF_APPLICATIONS_PER_LINE_NO_LARGE_SCREEN)) {
      currentApplication = featuredApplications.get(0);
      buildBannerItem(banners.get(0), currentApplication);
    } else {
      if (container != null) {
        // Clearing first detaches the banner views added before; adding a view that still has a
        // parent throws IllegalStateException.
        container.removeAllViews();
        for (int bannerIndex = 0; bannerIndex < featuredApplications.size(); bannerIndex++) {
          currentApplication = featuredApplications.get(bannerIndex);
          // banners holds one entry per featured application, built with amountOfFeaturedBanners,
          // so both lists share indexes.
          currentBennefitItem = banners.get(bannerIndex);
          buildBannerItem(currentBennefitItem, currentApplication);
          container.addView(currentBennefitItem.getViewHolder());
        }
      } else {
        // Without a container the banners already placed stay as they are.
        return;
      }
      benefitContainer = container;
    }

  }

  /**
   * Inflates one unattached banner view per featured banner, all given the same params; the view
   * argument only supplies the context.
   */
  private List<ApplicationItemBanner> buildApplicationBanners(int amountOfBaners, View view,
      android.widget.LinearLayout.LayoutParams convertViewLayoutParams) {
    List<ApplicationItemBanner> banners = new ArrayList<ApplicationItemBanner>();
    for (int i = 0; i < amountOfBaners; i++) {
      addBanner(banners, view, convertViewLayoutParams);
    }
    return banners;
  }

  private void addBanner(List<ApplicationItemBanner> banners, View view,
      android.widget.LinearLayout.LayoutParams convertViewLayoutParams) {
    ApplicationItemBanner banner =
        new ApplicationItemBanner(View.inflate(view.getContext(), R.layout.application_item_benefit, null));
    banner.getViewHolder().setLayoutParams(convertViewLayoutParams);
    banners.add(banner);
  }

  /**
   * Slots of a plain row in left-to-right order; getView reads slot i for the i-th application of
   * the row.
   */
  private static class ViewHolder {

    private List<ApplicationItemView> applicationItemViewHolder;

    public ViewHolder(View view, boolean isTablet) {
      applicationItemViewHolder = new ArrayList<ApplicationItemView>();
      applicationItemViewHolder.add(new ApplicationItemView(view, R.id.first_application));
      applicationItemViewHolder.add(new ApplicationItemView(view, R.id.second_application));
      applicationItemViewHolder.add(new ApplicationItemView(view, R.id.third_application));
      // The fourth slot exists only in the four-slot tablet layout.
      if (isTablet) {
        applicationItemViewHolder.add(new ApplicationItemView(view, R.id.fourth_application));
      }
    }
  }

  /**
   * Row 0 with one banner on four-per-line screens: one banner slot and two application slots,
   * which getView reads at slot index minus one.
   */
  private static class SingleBenefitHolder {

    private List<ApplicationItemView> applicationItemViewHolder;
    private List<ApplicationItemBanner> banners;

    public SingleBenefitHolder(View view) {
      applicationItemViewHolder = new ArrayList<ApplicationItemView>();
      banners = new ArrayList<ApplicationItemBanner>();
      banners.add(new ApplicationItemBanner(view, R.id.first_bennefit_application));
      applicationItemViewHolder.add(new ApplicationItemView(view, R.id.first_application_bennefits_row));
      applicationItemViewHolder.add(new ApplicationItemView(view, R.id.second_application_bennefits_row));
    }

    public List<ApplicationItemBanner> getApplicationBanners() {
      return banners;
    }

  }

  /**
   * Row 0 with several banners on four-per-line screens: only the container and the banner views
   * built for this row.
   */
  private static class MultipleBenefitHolder {

    private List<ApplicationItemBanner> banners;
    private LinearLayout benefitsContainer;

    public MultipleBenefitHolder(View view, List<ApplicationItemBanner> banners) {
      this.banners = new ArrayList<ApplicationItemBanner>();
      benefitsContainer = (LinearLayout) view.findViewById(R.id.multiple_benefits_container);
      this.banners = banners;
    }

    public LinearLayout getApplicationsContainner() {
      return benefitsContainer;
    }

    public List<ApplicationItemBanner> getApplicationBanners() {
      return banners;
    }

  }

  /**
   * Row 0 on three-per-line screens: the banner container plus one application slot, shown as the
   * row's second slot.
   */
  private static class MultipleBenefitHolderSmartPhone {

    List<ApplicationItemView> applicationItemViewHolder;
    LinearLayout benefitsContainer;
    List<ApplicationItemBanner> banners;

    public MultipleBenefitHolderSmartPhone(View view, List<ApplicationItemBanner> banners) {
      applicationItemViewHolder = new ArrayList<ApplicationItemView>();
      benefitsContainer = (LinearLayout) view.findViewById(R.id.multiple_benefits_container);
      applicationItemViewHolder.add(new ApplicationItemView(view, R.id.first_application_bennefits_row));
      this.banners = banners;
    }

    public LinearLayout getApplicationsContainner() {
      return benefitsContainer;
    }

    public List<ApplicationItemBanner> getApplicationBanners() {
      return banners;
    }
  }

  /**
   * Gets the application at the given position.
   * 
   * @param position of the item on parent list
   */
  @Override
  public Application getItem(int position) {
    // The position here is an application index, as stored in checkbox tags, not a row position.
    return userApplications.get(position);
  }

  @Override
  public void onClick(View v) {
    // Only checkboxes register this listener, each tagged with its application's index.
    Application app = this.getItem((Integer) v.getTag());
    if (app != null) {
      if (v instanceof CheckBox) {
        CheckBox check = (CheckBox) v;
        // Mandatory applications cannot be deselected: a toast explains and the box is forced back
        // to checked.
        if (app.isMandatory()) {
          UiUtils.showToast(ctx, R.string.txt_application_mandatory);
          check.setChecked(true);
        } else {
          // The new state is stored on the application before the checkbox listener, if any, is
          // told.
          app.setSelected(check.isChecked());
          if (listener != null) {
            listener.onApplicationSelected(app);
          }
        }
      }
    }
  }

  /**
   * True when any application has a benefit, featured or not.
   */
  public boolean hasBenefits() {
    return this.hasBenefits;
  }
}
