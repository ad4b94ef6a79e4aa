/*
 * Builds a full-screen translucent overlay of coach marks (arrows, hand icons and labels) that
 * points at parts of the underlying screen, with separate layouts for phones and tablets. The
 * constructor picks the layout file, then onAttachedToWindow measures the display, the owner
 * activity's action bar and view pager, and computes pixel margins. It hands those margins to the
 * create* helpers, each of which finds its views and assigns fresh RelativeLayout.LayoutParams.
 * Measured heights are cached in B2XPreferences and reused when a later measurement comes back as
 * zero. The amountOfBenefits value changes which side or row the install and details markers point
 * to.
 */
package br.org.elmetec.b2xmobile.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.util.B2XPreferences;

/**
 * Positions use the owner activity's views and action bar, so the dialog must be built from an
 * Activity context that has an action bar; otherwise getOwnerActivity() calls in
 * onAttachedToWindow have no activity to read from.
 */
public class InstructionsDialog extends Dialog {

	/**
	 * Click handler attached to the overlay view once the dialog is attached; the dialog does not
	 * call it itself.
	 */
	private View.OnClickListener listener;
	/**
	 * Count the caller supplies; 0, 1 and more than 1 select different arrow directions and
	 * offsets in the phone and tablet helpers, and negative values follow the "more than 1" or
	 * "not 0" branches.
	 */
	private int amountOfBenefits;

	public InstructionsDialog(int amountOfBenefits, Context context, View.OnClickListener listener) {
		// The translucent no-title theme lets the activity stay visible under the instruction
		// markers.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.listener = listener;
		this.amountOfBenefits = amountOfBenefits;
		// The owner activity is set only for Activity contexts, and every later getOwnerActivity()
		// call depends on it.
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}

		// The layout choice here must match the branch in onAttachedToWindow, since each branch
		// looks up view ids found only in its own layout.
		if (UiUtils.isTablet(getOwnerActivity())) {
			setContentView(R.layout.instructions_tablet);
		} else {
			setContentView(R.layout.instructions);
		}

		setCancelable(true);
	}

	/**
	 * Layout runs here rather than in the constructor so the window manager and the activity's
	 * views can be measured; the activity may still report zero heights, which the cached
	 * fallbacks cover.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		boolean isTablet = UiUtils.isTablet(getOwnerActivity());
		View view = findViewById(R.id.overlay);
		view.setOnClickListener(listener);
		DisplayMetrics metrics = new DisplayMetrics();
        // metrics receives the display size in pixels and the density bucket read by the helpers
        // below.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
        int actionBarHeight = getOwnerActivity().getActionBar().getHeight();
        int applicationItemHeight = (int) getContext().getResources().getDimension(R.dimen.application_item_height);
        int bottomButtonHeight = (int) getContext().getResources().getDimension(R.dimen.smartButtonHeight);
        // A positive height is stored for later; zero means the action bar has not been measured
        // yet, so the last stored height is used instead.
        if (actionBarHeight > 0){
			B2XPreferences.setActionbarHeight(actionBarHeight, getContext());
        } else {
			actionBarHeight = B2XPreferences.getActionbarHeight(getContext());
		}
        // The phone branch derives everything from screen height and view pager height; the tablet
        // branch uses the action bar height plus fixed dimensions and width weights.
        if (!isTablet){
			ViewPager mainContainer = (ViewPager) getOwnerActivity().findViewById(R.id.viewPager);
			int installLabelWidth = screenWidth / 2;
			int statusBarHeight = getStatusBarHeight();
			int mainContainerHeight = mainContainer.getHeight();
			// Same cache-or-fallback rule as the action bar: a laid-out view pager updates the
			// stored height, an unmeasured one reuses it.
			if (mainContainerHeight > 0){
				B2XPreferences.setViewPagerHeight(mainContainerHeight, getContext());
			} else {
				mainContainerHeight = B2XPreferences.getViewPagerHeight(getContext());
			}
			// On phones the action bar height is recomputed as the space above the pager minus the
			// status bar, e.g. 1920 screen, 1608 pager, 72 status bar gives 240.
			actionBarHeight = screenHeight - mainContainerHeight - getStatusBarHeight();

			// Three rows of items fit when three item heights are less than the pager height, e.g.
			// item 300 and pager 1608 gives 900 < 1608, true.
			boolean hasThreeRows = (applicationItemHeight * 3) < mainContainerHeight;

			if (actionBarHeight > 0){
				B2XPreferences.setActionbarHeight(actionBarHeight, getContext());
			} else {
				actionBarHeight = B2XPreferences.getActionbarHeight(getContext());
			}
			// The adjusted height from getActionBarHeightSmartphone feeds the install, details and
			// swipe markers; the tap-to-dismiss and tap-when-ready markers are placed from the
			// bottom and do not use it.
			int actionBarHeightSmartphone = getActionBarHeightSmartphone(actionBarHeight, metrics, screenHeight, mainContainerHeight);
			createTapWhenReadySmartphone(installLabelWidth, bottomButtonHeight, isTablet, metrics);
			createTapToDismissSmartphone(hasThreeRows, applicationItemHeight, screenWidth);
			createApplicationsToInstallSmartphone(screenWidth, actionBarHeightSmartphone, applicationItemHeight, statusBarHeight, metrics);
			createApplicationDetailsSmartphone(hasThreeRows, actionBarHeightSmartphone, applicationItemHeight, screenWidth, metrics);
			// The swipe arrows sit level with the adjusted action bar height minus the status bar,
			// e.g. 240 - 72 = 168.
			int swipeIndicatorsMarginTop = actionBarHeightSmartphone - statusBarHeight;
			createSwipeIndicators(swipeIndicatorsMarginTop);
		} else {
			int categoryTopTitleBar = (int) getContext().getResources().getDimension(R.dimen.category_title_bar_height);
			// Three columns is decided by raw pixel width alone, so a 1280-pixel-wide screen
			// counts and a 1024-pixel-wide screen does not.
			boolean hasThreeColumns = metrics.widthPixels > 1024;
			// Rows are counted in the space under the action bar and the category title bar.
			boolean hasThreeRows = (applicationItemHeight * 3) < (screenHeight - (actionBarHeight + categoryTopTitleBar));
			int handIndicatorMarginTop = actionBarHeight + categoryTopTitleBar + applicationItemHeight;
			int categoriesListWidth = (int) (screenWidth * UiUtils.CATEGORIES_WIDTH_WEIGHT_TABLET);
			// The list width is rounded by adding 0.5 before truncation and then halved; e.g. a
			// product of 600.4 becomes 600 and then 300.
			int bottomButtonWidth = (int)((screenWidth * UiUtils.APPLICATION_CONTAINER_WIDHT_WEIGHT_TABLET) * UiUtils.APPLICATION_LIST_WIDTH_WEIGHT_CONTAINER + 0.5) / 2;
			int applicationDetailsMarginRight = (int)((screenWidth * UiUtils.APPLICATION_CONTAINER_WIDHT_WEIGHT_TABLET) * UiUtils.APPLICATION_DETAILS_WIDTH_WEIGHT_CONTAINER + 0.5) / 2;
			int applicationDetailsHereMargin = (int) getContext().getResources().getDimension(R.dimen.applicationDetailsHereMargin);
 			int applicationListWidth = (int)(screenWidth * UiUtils.APPLICATION_CONTAINER_WIDHT_WEIGHT_TABLET * UiUtils.APPLICATION_LIST_WIDTH_WEIGHT_CONTAINER);
			int applicationItemWidth = (int)(applicationListWidth * UiUtils.APPLICATION_ITEM_WIDTH_WEIGHT_TABLET);
			// The "details here" label starts just past the categories column and the application
			// list, plus a fixed gap.
			int applicationDetailsHereMarginLeft = (categoriesListWidth + applicationListWidth + applicationDetailsHereMargin);
			int categoryIndicatorWidth = categoriesListWidth / 2;
			createCategoryIndicator(handIndicatorMarginTop, categoryIndicatorWidth, hasThreeRows || hasThreeColumns);
			int applicationDetailsMarginTop = actionBarHeight + categoryTopTitleBar + applicationDetailsHereMargin;
			createApplicationDetailsHere(applicationDetailsMarginTop, applicationDetailsHereMarginLeft);
			// The tap-when-ready arrow sits one and a half button widths past the categories
			// column, e.g. 300 + 300 + 150 = 750.
			int tapWhenReadyMarginLeft = (categoriesListWidth + bottomButtonWidth + bottomButtonWidth / 2);
			createTapWhenReadyTablet(tapWhenReadyMarginLeft, bottomButtonHeight, bottomButtonWidth);
			int applicationDetailsIndicatorMarginRight = (int)((screenWidth * UiUtils.APPLICATION_CONTAINER_WIDHT_WEIGHT_TABLET) * UiUtils.APPLICATION_DETAILS_WIDTH_WEIGHT_CONTAINER);
			int applicationDetailsIndicatorMarginTop = actionBarHeight + categoryTopTitleBar + applicationItemHeight / 3;
			// With no special case the details arrow points 0.8 of an item width into the first
			// item of the first row.
			int applicationDetailsIndicatorMarginLeft = categoriesListWidth + (int)(applicationItemWidth * 0.8);
			// With one benefit the arrow moves two item widths further right; with more than one
			// it stays left but drops by one item height, to the second row.
			if (amountOfBenefits == 1){
				applicationDetailsIndicatorMarginLeft = categoriesListWidth + (int)(applicationItemWidth * 2 + applicationItemWidth * 0.8);
			} else if (amountOfBenefits > 1){
				applicationDetailsIndicatorMarginTop = actionBarHeight + categoryTopTitleBar + applicationItemHeight  + applicationItemHeight / 3;
			}
			createApplicationDetailsTablet(applicationDetailsIndicatorMarginTop, applicationDetailsIndicatorMarginRight, applicationDetailsHereMarginLeft, applicationDetailsIndicatorMarginLeft, hasThreeRows || hasThreeColumns);
			// The dismiss label is lifted 40% of the screen height from the bottom, e.g. 1600
			// pixels gives 640.
			int tapToDismissMarginBottom = (int)((double)screenHeight * 0.4);
			createTapToDismissTablet(applicationDetailsMarginRight, tapToDismissMarginBottom);
			int installMarginLeft;
			int checkAppIndicatorMarginTop;
			// Only the one-benefit case shifts the install marker, by two item widths; the top
			// margin is the same 30% of an item height below the title bar in all three cases.
			if (amountOfBenefits == 0){
				installMarginLeft = categoriesListWidth;
				checkAppIndicatorMarginTop = actionBarHeight + categoryTopTitleBar  + (int)(applicationItemHeight * 0.3);
			} else if (amountOfBenefits == 1){
				installMarginLeft = categoriesListWidth + applicationItemWidth * 2;
				checkAppIndicatorMarginTop = actionBarHeight + categoryTopTitleBar  + (int)(applicationItemHeight * 0.3);
			} else {
				installMarginLeft = categoriesListWidth;
				checkAppIndicatorMarginTop = actionBarHeight + categoryTopTitleBar  + (int)(applicationItemHeight * 0.3);
			}
			createApplicationsToInstallTablet(checkAppIndicatorMarginTop, installMarginLeft, hasThreeRows || hasThreeColumns, amountOfBenefits);
		}
	}

	/**
	 * Places the phone install arrow at the bottom-right corner, raised above the bottom button,
	 * and the install label directly above it at half the screen width.
	 */
	private void createTapWhenReadySmartphone(int installLabelWidth, int bottomButtonHeight, boolean isTablet, DisplayMetrics metrics) {
		int installArrowMarginBottom = (int) getContext().getResources().getDimension(R.dimen.installArrowMarginBottom);
		int arrowMarginRight = installLabelWidth / 2;
		int arrowMarginBottomForLowDensity = bottomButtonHeight / 2;
		int arrowMarginBottom = bottomButtonHeight + installArrowMarginBottom;
		ImageView installArrow = (ImageView) findViewById(R.id.installArrow);
		RelativeLayout.LayoutParams installArrowParams = getWrapContentParameters();
		installArrowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		installArrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		installArrow.setLayoutParams(installArrowParams);
		CustomTextView installLabel = (CustomTextView) findViewById(R.id.installApplicationsLabel);
		RelativeLayout.LayoutParams installLabelParams = new RelativeLayout.LayoutParams(installLabelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		installLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		installLabelParams.addRule(RelativeLayout.ABOVE, R.id.installArrow);
		// Margins are set on the arrow's params object after it was assigned; the arrow keeps a
		// reference to that same object, so they apply at the next layout. Low-density screens use
		// half the button height instead of the full height plus the dimension.
		if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW){
			installArrowParams.setMargins(0, 0, arrowMarginRight, arrowMarginBottomForLowDensity);
		} else {
			installArrowParams.setMargins(0, 0, arrowMarginRight, arrowMarginBottom);
		}
        installLabel.setLayoutParams(installLabelParams);
	}

	/**
	 * Places the tablet install arrow at the bottom-left at the given left offset and above the
	 * bottom button, with the label above it, as wide as one bottom button and starting at 90% of
	 * the arrow's offset.
	 */
	private void createTapWhenReadyTablet(int marginLeft, int bottomButtonHeight, int installLabelWidth) {
		int installArrowMarginBottom = bottomButtonHeight + (int) getContext().getResources().getDimension(R.dimen.installArrowMarginBottom);
		int installLabelMarginLeft = (int)((double)marginLeft * 0.90);
		ImageView installArrow = (ImageView) findViewById(R.id.checkInstallIndicator);
		RelativeLayout.LayoutParams installArrowParams = getWrapContentParameters();
		installArrowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		installArrowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		installArrowParams.setMargins(marginLeft,0, 0, installArrowMarginBottom);
		installArrow.setLayoutParams(installArrowParams);
		CustomTextView installApplicationsLabel = (CustomTextView) findViewById(R.id.labelTapWhenReady);
		RelativeLayout.LayoutParams installApplicationsLabelParams = new RelativeLayout.LayoutParams(installLabelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		installApplicationsLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		installApplicationsLabelParams.setMargins(installLabelMarginLeft, 0,0,0);
		installApplicationsLabelParams.addRule(RelativeLayout.ABOVE, R.id.checkInstallIndicator);
		installApplicationsLabel.setLayoutParams(installApplicationsLabelParams);
	}

	/**
	 * Stacks the dismiss arrow and its label above the swipe-category hand, which is anchored to
	 * the bottom-left; the hand's bottom margin therefore decides how high all three sit.
	 */
	private void createTapToDismissSmartphone(boolean hasThreeRows, int applicationItemHeight, int screenWidth) {
		ImageView tapToDismissIndicator = (ImageView) findViewById(R.id.tapToDismissIndicator);
		CustomTextView tapToDismissLabel = (CustomTextView) findViewById(R.id.tapToDismissLabel);
		ImageView handIndicatorSwipeCategory = (ImageView)findViewById(R.id.handIndicatorSwipeCategory);

		int bottomButtonHeight = (int) getContext().getResources().getDimension(R.dimen.smartButtonHeight);
		int tapToDismissLeftMargin = (int) getContext().getResources().getDimension(R.dimen.tapToDismissLeftMargin);
		int tapToDismissBottomMargin = (int) getContext().getResources().getDimension(R.dimen.tapToDismissBottomMargin);
		// Three rows leave room for a full item above the button; two rows use half an item.
		int tapToDismissBottomMarginThreeRows = bottomButtonHeight +  applicationItemHeight ;
		int tapToDismissBottomMarginTwoRows = bottomButtonHeight +  applicationItemHeight / 2;
		int applicationItemWidth = (int)(screenWidth * UiUtils.APPLICATION_ITEM_WIDTH_WEIGHT_SMARTPHONE_SMALL_TABLET);
		double density = UiUtils.getScreenDensity(getContext());

		double marginLeftShift = 0.7;
		double marginIndicatorLeftShift = 0.75;

		RelativeLayout.LayoutParams tapToDismissIndicatorParams = getWrapContentParameters();
		tapToDismissIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		RelativeLayout.LayoutParams tapToDismissLabelParameters = getWrapContentParameters();
		tapToDismissLabelParameters.addRule(RelativeLayout.RIGHT_OF, R.id.tapToDismissIndicator);

		RelativeLayout.LayoutParams handIndicatorSwipeCategoryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		handIndicatorSwipeCategoryParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		handIndicatorSwipeCategoryParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// When the value from UiUtils.getScreenDensity equals DENSITY_LOW, the two-row margin
		// shrinks to half of a third of an item plus the button height.
		if (density == DisplayMetrics.DENSITY_LOW){
			tapToDismissBottomMarginTwoRows = (applicationItemHeight / 3 + bottomButtonHeight)  / 2;
		}

		tapToDismissIndicatorParams.setMargins((int)(applicationItemWidth * marginIndicatorLeftShift),  0, 0, 0);
		tapToDismissLabelParameters.setMargins(tapToDismissLeftMargin, 0, 0, tapToDismissBottomMargin);

		// Worked example with button 96, item 300 and dismiss margin 20: three rows give
		// (96+300+20)*0.65 = 270, two rows give (96+150+20)*0.5 = 133.
		if (hasThreeRows){
			handIndicatorSwipeCategoryParams.setMargins((int)(applicationItemWidth * marginLeftShift), 0,0, (int)((double)(tapToDismissBottomMarginThreeRows + tapToDismissBottomMargin) * 0.65));
		} else {
			handIndicatorSwipeCategoryParams.setMargins((int)(applicationItemWidth * marginLeftShift), 0, 0,  (int)((double)(tapToDismissBottomMarginTwoRows + tapToDismissBottomMargin) * 0.5) );
		}

		handIndicatorSwipeCategory.setLayoutParams(handIndicatorSwipeCategoryParams);
		// The ABOVE rules refer to the hand by id, so the hand must exist in the same
		// RelativeLayout for the arrow and label to stack on it.
		tapToDismissIndicatorParams.addRule(RelativeLayout.ABOVE, handIndicatorSwipeCategory.getId());
		tapToDismissLabelParameters.addRule(RelativeLayout.ABOVE,handIndicatorSwipeCategory.getId());

		tapToDismissIndicator.setLayoutParams(tapToDismissIndicatorParams);
		tapToDismissLabel.setLayoutParams(tapToDismissLabelParameters);
	}

	/**
	 * Anchors the tablet dismiss label to the bottom-right, pushed in and up by the caller's
	 * margins, with the arrow just left of it; the label gets the extra dimension-based lift, so
	 * it sits higher than the arrow.
	 */
	private void createTapToDismissTablet(int marginRight, int marginBottom) {
		int tapToDismissBottomMargin = (int) getContext().getResources().getDimension(R.dimen.tapToDismissBottomMargin);

		CustomTextView tapToDismissLabel = (CustomTextView) findViewById(R.id.tapToDismissLabel);
		RelativeLayout.LayoutParams tapToDismissLabelParameters = getWrapContentParameters();
		tapToDismissLabelParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tapToDismissLabelParameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tapToDismissLabelParameters.setMargins(0, 0, marginRight, marginBottom + tapToDismissBottomMargin);
		tapToDismissLabel.setLayoutParams(tapToDismissLabelParameters);

		ImageView tapToDismissIndicator  = (ImageView) findViewById(R.id.tapToDismissIndicator);
		RelativeLayout.LayoutParams tapToDismissIndicatorParams = getWrapContentParameters();
		tapToDismissIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tapToDismissIndicatorParams.addRule(RelativeLayout.LEFT_OF, tapToDismissLabel.getId());
		tapToDismissIndicatorParams.setMargins(0, 0, 0,marginBottom);
		tapToDismissIndicator.setLayoutParams(tapToDismissIndicatorParams);
	}

	/**
	 * Places the phone "check application" arrow and label along the top edge, with the arrow
	 * image and its side chosen by amountOfBenefits.
	 */
	private void createApplicationsToInstallSmartphone(int screenWidth, int actionBarHeight, int applicationItemHeight,
													   int statusBarHeight, DisplayMetrics metrics) {
		ImageView applicationCheckIndicator = (ImageView) findViewById(R.id.applicationCheckIndicator);
		RelativeLayout.LayoutParams applicationCheckIndicatorParams = getWrapContentParameters();
		CustomTextView labelApplicationCheck = (CustomTextView) findViewById(R.id.labelApplicationCheck);
		RelativeLayout.LayoutParams labelApplicationCheckParameters = getWrapContentParameters();
		labelApplicationCheckParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		applicationCheckIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		int labelMargin = (int) getContext().getResources().getDimension(R.dimen.labelCheckInstallLeftMargin);
		int checkApplicationInstallMarginTop;
		// Low-density screens push the marker 40% lower, e.g. 240 becomes 336.
		if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW){
			checkApplicationInstallMarginTop = (int) ((double)actionBarHeight * 1.4);
		} else {
			checkApplicationInstallMarginTop = actionBarHeight;
		}
		// With no benefits the marker points left from half an item width on the left side;
		// otherwise it points right from one full item width off the right edge, with the label on
		// its inner side.
		if (amountOfBenefits == 0){
			int applicationWidth = (int)(screenWidth * UiUtils.APPLICATION_ITEM_WIDTH_WEIGHT_SMARTPHONE_SMALL_TABLET) / 2;
			applicationCheckIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			applicationCheckIndicator.setImageResource(R.drawable.arrow_left);
			applicationCheckIndicatorParams.setMargins(applicationWidth, checkApplicationInstallMarginTop ,0, 0);
			labelApplicationCheckParameters.addRule(RelativeLayout.RIGHT_OF, R.id.applicationCheckIndicator);
			labelApplicationCheckParameters.setMargins(labelMargin, checkApplicationInstallMarginTop,0 ,0);
		} else {
			int applicationWidth = (int)(screenWidth * UiUtils.APPLICATION_ITEM_WIDTH_WEIGHT_SMARTPHONE_SMALL_TABLET);
			applicationCheckIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			applicationCheckIndicator.setImageResource(R.drawable.arrow_right);
			applicationCheckIndicatorParams.setMargins(0, checkApplicationInstallMarginTop, applicationWidth, 0);
			labelApplicationCheckParameters.addRule(RelativeLayout.LEFT_OF, R.id.applicationCheckIndicator);
			labelApplicationCheckParameters.setMargins(0,  checkApplicationInstallMarginTop, labelMargin, 0);
		}
		applicationCheckIndicator.setLayoutParams(applicationCheckIndicatorParams);
		labelApplicationCheck.setLayoutParams(labelApplicationCheckParameters);
	}

	/**
	 * Places the tablet install arrow and label at the given top-left offset. With more than one
	 * benefit the label comes first and a downward arrow sits below it; otherwise the arrow is on
	 * top and the label below, starting at 90% of the offset.
	 */
	private void createApplicationsToInstallTablet(int marginTop, int marginLeft, boolean hasThreeRows, int amountOfBenefits) {
		ImageView installArrow = (ImageView) findViewById(R.id.installArrow);
		RelativeLayout.LayoutParams installArrowParams = getWrapContentParameters();
		CustomTextView installLabel = (CustomTextView) findViewById(R.id.installApplicationsLabel);
		RelativeLayout.LayoutParams installLabelParams = getWrapContentParameters();

		// This test reads the parameter, which shadows the field; the caller passes the field's
		// value.
		if (amountOfBenefits > 1){
			installLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			installLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			installLabelParams.setMargins(marginLeft, marginTop, 0, 0);
			installArrow.setImageResource(R.drawable.arrow_bottom);
			installArrowParams.addRule(RelativeLayout.BELOW, R.id.installApplicationsLabel);
			installArrowParams.setMargins(marginLeft, 0, 0, 0);
		} else {
			installArrowParams.setMargins(marginLeft, marginTop, 0, 0);
			installArrowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			installLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			installLabelParams.addRule(RelativeLayout.BELOW, R.id.installArrow);
			installLabelParams.setMargins((int)((double)marginLeft * 0.9), 0, 0, 0);
		}

		installArrow.setLayoutParams(installArrowParams);
		installLabel.setLayoutParams(installLabelParams);
	}

	/**
	 * Places the phone details arrow one third of an item below the status bar plus the adjusted
	 * action bar height, with its label directly below. It sits on the left for zero benefits and
	 * on the right otherwise.
	 */
	private void createApplicationDetailsSmartphone(boolean hasThreeRows, int actionBarHeight,
													int applicationItemHeight, int screenWidth, DisplayMetrics metrics) {
		// e.g. status 72, adjusted bar 240 and item 300 give 72 + 240 + 100 = 412.
		int applicationDetailsMarginTop = (getStatusBarHeight() + actionBarHeight) + applicationItemHeight / 3;
		ImageView applicationDetailsIndicator = (ImageView) findViewById(R.id.applicationDetailsIndicator);
		RelativeLayout.LayoutParams applicationDetailsIndicatorParams = getWrapContentParameters();
		CustomTextView labelApplicationDetails = (CustomTextView) findViewById(R.id.labelApplicationDetails);
		RelativeLayout.LayoutParams labelApplicationDetailsParameters = getWrapContentParameters();
		// Half an item width; the label uses half of that again, so it sits closer to the screen
		// edge than the arrow.
		int applicationDetailsIndicatorMargin = (int)((double)screenWidth * UiUtils.APPLICATION_ITEM_WIDTH_WEIGHT_SMARTPHONE_SMALL_TABLET) / 2;

		applicationDetailsIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		if (amountOfBenefits == 0){
			applicationDetailsIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			labelApplicationDetailsParameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			applicationDetailsIndicatorParams.setMargins(applicationDetailsIndicatorMargin, applicationDetailsMarginTop, 0, 0);
			labelApplicationDetailsParameters.setMargins(applicationDetailsIndicatorMargin / 2 , 0, 0, 0);
		} else {
			applicationDetailsIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			labelApplicationDetailsParameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			applicationDetailsIndicatorParams.setMargins(0, applicationDetailsMarginTop, applicationDetailsIndicatorMargin, 0);
			labelApplicationDetailsParameters.setMargins(0, 0, applicationDetailsIndicatorMargin / 2 , 0);
		}

		labelApplicationDetailsParameters.addRule(RelativeLayout.BELOW, applicationDetailsIndicator.getId());
		applicationDetailsIndicator.setLayoutParams(applicationDetailsIndicatorParams);
		labelApplicationDetails.setLayoutParams(labelApplicationDetailsParameters);
	}

	/**
	 * Places the tablet details arrow at the computed top-left point, with its label to the right,
	 * raised by the applicationDetailsMarginBottom dimension relative to the arrow.
	 */
	private void createApplicationDetailsTablet(int marginTop, int marginRight, int marginLeftLabel, int applicationDetailsIndicatorMarginLeft, boolean hasThreeRows) {
		ImageView applicationDetailsIndicator = (ImageView) findViewById(R.id.applicationDetailsIndicator);
		RelativeLayout.LayoutParams applicationDetailsIndicatorParams = getWrapContentParameters();
		applicationDetailsIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		CustomTextView labelApplicationDetails = (CustomTextView) findViewById(R.id.labelApplicationDetails);
		RelativeLayout.LayoutParams labelApplicationDetailsParams = getWrapContentParameters();

		applicationDetailsIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		applicationDetailsIndicatorParams.setMargins(applicationDetailsIndicatorMarginLeft, marginTop, 0,0);

		labelApplicationDetailsParams.addRule(RelativeLayout.RIGHT_OF, R.id.applicationDetailsIndicator);
		labelApplicationDetailsParams.setMargins(0,marginTop - (int) getContext().getResources().getDimension(R.dimen.applicationDetailsMarginBottom), 0, 0);

		applicationDetailsIndicator.setLayoutParams(applicationDetailsIndicatorParams);
		labelApplicationDetails.setLayoutParams(labelApplicationDetailsParams);
	}

	/**
	 * Sets the left and right swipe arrows at the top corners, inset by a fixed dimension, and
	 * centres the swipe hint between them, all at the same top margin.
	 */
	private void createSwipeIndicators(int swipeIndicatorsMarginTop) {
        int swipeIndicatorsMargin = (int) getContext().getResources().getDimension(R.dimen.swipeIndicatorsMargin);

        ImageView rightArrowSwipeCategory =  (ImageView) findViewById(R.id.rightArrowSwipeCategory);
        RelativeLayout.LayoutParams rightArrowSwipeCategoryParams = getWrapContentParameters();
        rightArrowSwipeCategoryParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rightArrowSwipeCategoryParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightArrowSwipeCategoryParams.setMargins(0, swipeIndicatorsMarginTop, swipeIndicatorsMargin, 0);
        rightArrowSwipeCategory.setLayoutParams(rightArrowSwipeCategoryParams);

        ImageView leftArrowSwipeCategory =  (ImageView) findViewById(R.id.leftArrowSwipeCategory);
        RelativeLayout.LayoutParams leftArrowSwipeCategoryParams = getWrapContentParameters();
        leftArrowSwipeCategoryParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        leftArrowSwipeCategoryParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftArrowSwipeCategoryParams.setMargins(swipeIndicatorsMargin, swipeIndicatorsMarginTop,  0, 0);
        leftArrowSwipeCategory.setLayoutParams(leftArrowSwipeCategoryParams);

        CustomTextView swipeToChangeCategory =  (CustomTextView) findViewById(R.id.swipeToChangeCategory);
        RelativeLayout.LayoutParams swipeToChangeCategoryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        swipeToChangeCategoryParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        swipeToChangeCategoryParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        swipeToChangeCategoryParams.setMargins(0, swipeIndicatorsMarginTop,  0, 0);
        swipeToChangeCategory.setLayoutParams(swipeToChangeCategoryParams);
	}

	/**
	 * Places the hand over the categories column with its label below it; the caller passes half
	 * the column width, so the hand starts at 35% and the label at 25% of the column width, e.g. a
	 * 400 column gives 140 and 100.
	 */
	private void createCategoryIndicator(int handIndicatorMarginTop, int handIndicatorMarginLeft, boolean hasThreeRows) {
		int marginLeft = (int)((double)handIndicatorMarginLeft * 0.7);
		ImageView handCategoryIndicator = (ImageView) findViewById(R.id.handCategoryIndicator);
		RelativeLayout.LayoutParams handCategoryIndicatorParams = getWrapContentParameters();
		handCategoryIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		handCategoryIndicatorParams.setMargins(marginLeft, handIndicatorMarginTop, 0,0);
		CustomTextView labelCategorySelection = (CustomTextView) findViewById(R.id.labelCategorySelection);
		RelativeLayout.LayoutParams labelCategorySelectionParams = getWrapContentParameters();
		labelCategorySelectionParams.addRule(RelativeLayout.BELOW, handCategoryIndicator.getId());
		labelCategorySelectionParams.setMargins(handIndicatorMarginLeft / 2, 0, 0,0);

		handCategoryIndicator.setLayoutParams(handCategoryIndicatorParams);
		labelCategorySelection.setLayoutParams(labelCategorySelectionParams);

	}

	/**
	 * Pins the "details here" label by left and top margins alone; its position comes entirely
	 * from the caller's computation.
	 */
	private void createApplicationDetailsHere(int marginTop, int marginLeft) {
		CustomTextView labelApplicationDetailsHere = (CustomTextView) findViewById(R.id.labelApplicationDetailsHere);
		RelativeLayout.LayoutParams labelApplicationDetailsHereParams = getWrapContentParameters();
		labelApplicationDetailsHereParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		labelApplicationDetailsHereParams.setMargins(marginLeft, marginTop, 0, 0);
		labelApplicationDetailsHere.setLayoutParams(labelApplicationDetailsHereParams);

	}

	/**
	 * Each call returns a new params object, so no two views share margins or rules.
	 */
	private RelativeLayout.LayoutParams getWrapContentParameters() {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Reads the platform's status_bar_height dimension by name; if it is not found, the identifier
	 * is 0 and the height falls back to 0.
	 */
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getContext().getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Adjusts the phone action bar height by density. Low density subtracts the status bar, e.g.
	 * 240 - 72 = 168. Extra-extra-high density with exactly 144 pixels doubles it to 288. Every
	 * other case is returned unchanged.
	 */
	private int getActionBarHeightSmartphone(int actionBarHeight, DisplayMetrics metrics, int screenHeight, int mainContainerHeight) {
		int actionBarHeightSmartphone;
		int statusBarHeight = getStatusBarHeight();
		if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW){
			actionBarHeightSmartphone = actionBarHeight - statusBarHeight;
		} else if (actionBarHeight == 144 && metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH){
			actionBarHeightSmartphone = actionBarHeight * 2;
		} else {
			actionBarHeightSmartphone = actionBarHeight;
		}
		return actionBarHeightSmartphone;
	}

}
