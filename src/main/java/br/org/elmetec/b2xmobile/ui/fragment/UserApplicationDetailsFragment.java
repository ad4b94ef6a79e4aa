/*
 * Shows the details of one application that arrives through the fragment arguments. onCreateView
 * fills the header, the benefit panel, the screenshot row, the labelled property rows and a
 * description that can be truncated, and wires the click handlers that expand either section or
 * open an image in ScreenshotViewerActivity. newInstance stores the application and category in
 * the arguments, and getApplication and getCategory read them back. On phones, onAttach registers
 * the fragment as the back listener of UserApplicationListActivity. onBackPressed then pops the
 * fragment, refreshes the activity, unregisters itself, and starts DeviceDataAsyncTask when a
 * pending-update flag is set.
 */
package br.org.elmetec.b2xmobile.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.B2XApp;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.model.Benefit;
import br.org.elmetec.b2xmobile.model.DeviceInfo;
import br.org.elmetec.b2xmobile.network.imagePool.ImagePool;
import br.org.elmetec.b2xmobile.ui.CustomButton;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.ScreenshotViewerActivity;
import br.org.elmetec.b2xmobile.ui.activity.UserApplicationListActivity;
import br.org.elmetec.b2xmobile.ui.asynctask.DeviceDataAsyncTask;
import br.org.elmetec.b2xmobile.ui.components.ratingbar.CustomizedRatingBar;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Constant;
import br.org.elmetec.b2xmobile.util.Utils;

public class UserApplicationDetailsFragment extends Fragment implements OnBackPressedListener {
	private Button btnHideShowBenefit;
	private TextView txtSize;
	private TextView txtCategory;
	private TextView txtDescription;
	private TextView txtType;
	private TextView txtVersion;
	private TextView txtCompatibleOS;
	private TextView txtAgeRating;
	private TextView txtlanguage;
	private ImageView imgLogo;
	private LinearLayout galScreenshots;
	private LinearLayout benefitContainer;
	private TextView txtBenefitDescription;
	private LinearLayout benefitMoreDataContainer;
	/**
	 * Starts as null and is only assigned in onCreateView, so onActivityCreated checks it before
	 * hiding it.
	 */
	private LinearLayout detailsHeader = null;
	private ImagePool imagePool;
	/**
	 * Keeps the full description so the toggle listener can restore it after the view shows only
	 * the truncated form.
	 */
	private String applicationDescription;
	private Application app;
	// Constants
	private static final int DESCRIPTION_TRUNCATE_LENGTH = 230;
	/**
	 * Compared against app.getAppType(); any other type, or null, leaves the type row unfilled.
	 */
	private static final String WIDGET = "widget";
	private static final String APPLICATION = "application";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Taken before any image request, because the benefit banner, logo and screenshots all
		// load through this pool.
		imagePool = B2XApp.getInstance().getImagePool();
		View v = inflater.inflate(R.layout.application_details, null);
		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getActivity().getActionBar().show();
		final TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
		final TextView txtDeveloperName = (TextView) v.findViewById(R.id.txtDeveloperName);
		final CustomizedRatingBar ratingBar = (CustomizedRatingBar) v.findViewById(R.id.rating);
		detailsHeader = (LinearLayout) v.findViewById(R.id.app_details_header);
		txtDescription = (TextView) v.findViewById(R.id.txtDescription);
		txtCategory = (TextView) v.findViewById(R.id.txtCategory);
		txtType = (TextView) v.findViewById(R.id.txtType);
		txtVersion = (TextView) v.findViewById(R.id.txtVersion);
		txtSize = (TextView) v.findViewById(R.id.txtSize);
		txtCompatibleOS = (TextView) v.findViewById(R.id.txtCompatibleOS);
		txtAgeRating = (TextView) v.findViewById(R.id.txtAgeRating);
		txtlanguage = (TextView) v.findViewById(R.id.txtLanguage);
		imgLogo = (ImageView) v.findViewById(R.id.imgIconDet);
		galScreenshots = (LinearLayout) v.findViewById(R.id.galleryScreenShots);
		benefitContainer = (LinearLayout) v.findViewById(R.id.benefitContainer);
		txtBenefitDescription = (TextView) v.findViewById(R.id.benefitDescription);
		btnHideShowBenefit = (Button)v.findViewById(R.id.hideShowBenefit);
		benefitMoreDataContainer = (LinearLayout) v.findViewById(R.id.benefitMoreDataContainer);
		ImageView imgBenefitBanner = (ImageView) v.findViewById(R.id.benefitBanner);
		final CustomButton btnTruncateShowMoreInfo = (CustomButton) v.findViewById(R.id.hideShowDescription);
		final LinearLayout moreInfoContainer = (LinearLayout) v.findViewById(R.id.moreInfoContainer);
		// When no application is in the arguments, the inflated layout is returned with its
		// default content and no listeners.
		app = getApplication();
		if (app != null) {
			if (app.getBenefit() == null) {
				benefitContainer.setVisibility(View.GONE);
			} else {
				benefitContainer.setVisibility(View.VISIBLE);
				// The benefit text follows the device language; a language other than the three
				// constants leaves the description view with its layout text.
				String currentLanguage = getResources().getConfiguration().locale.getLanguage();
				Benefit benefit = app.getBenefit();
				if (Constant.PT.equals(currentLanguage)) {
					txtBenefitDescription.setText(benefit.getDescriptionPT());
				} else if (Constant.EN.equals(currentLanguage)) {
					txtBenefitDescription.setText(benefit.getDescriptionEN());
				} else if (Constant.ES.equals(currentLanguage)) {
					txtBenefitDescription.setText(benefit.getDescriptionES());
				}
				// The tag carries the banner reference so the click listener can read it back from
				// the clicked view and turn it into a URL for the viewer.
				imgBenefitBanner.setTag(benefit.getBanner());
				imgBenefitBanner.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String bannerUrl = Utils.getScreenshotUrl(v.getTag().toString());
						Intent it = new Intent(getActivity(), ScreenshotViewerActivity.class);
						it.putExtra(ScreenshotViewerActivity.EXTRA_IMG, bannerUrl);
						startActivity(it);
					}
				});

				imagePool.getImage(benefit.getBanner(), imgBenefitBanner);
			}
			// Load the screenshot gallery
			initScreenshotsGallery(galScreenshots, app, v);
			// Set values
			txtTitle.setText(app.getName());
			// Assumes the developer name is non-null; an empty name removes the row from the
			// layout.
			if (!app.getDeveloperName().isEmpty()) {
				txtDeveloperName.setText(app.getDeveloperName());
			} else {
				txtDeveloperName.setVisibility(View.GONE);
			}
			String category = getCategory();
			setText(txtCategory, R.string.txt_category, category);
			if (app.getAppType() != null) {
				if (app.getAppType().equals(WIDGET)) {
					setText(txtType, R.string.txt_type, getString(R.string.widget));
				} else if (app.getAppType().equals(APPLICATION)) {
					setText(txtType, R.string.txt_type, getString(R.string.application));
				}
			}

			// Example: a size of "512" is shown as the bold label followed by "512 KB"; an empty
			// size passes "", which setText skips.
			setText(txtSize, R.string.txt_size,!app.getSize().isEmpty() ? app.getSize() + " KB" : "");
			setText(txtVersion, R.string.txt_version,  app.getVersion());
			setText(txtCompatibleOS, R.string.txt_compatible_os, app.getCompatibleOs());
			setText(txtAgeRating, R.string.txt_age_rating, app.getAgeRating());
			setText(txtlanguage, R.string.txt_language, app.getLanguage());
			applicationDescription = app.getDescription(getActivity());
			// Short descriptions are shown in full, so the toggle button is removed and the
			// extra-info block is shown at once.
			if (applicationDescription.length() > DESCRIPTION_TRUNCATE_LENGTH) {
				txtDescription.setText("\n" + applicationDescription.substring(0, DESCRIPTION_TRUNCATE_LENGTH) + "...\n");
			} else {
				txtDescription.setText("\n" + applicationDescription + "\n");
				btnTruncateShowMoreInfo.setVisibility(View.GONE);
				moreInfoContainer.setVisibility(View.VISIBLE);
			}

			imgLogo.setTag(app.getIconUrl());
			imagePool.getImage(app.getIconUrl(), imgLogo);

			// The rating is shown only when this check passes; otherwise the bar becomes
			// INVISIBLE, which keeps its space in the layout.
			if (app.isSamsungApp()) {
				ratingBar.setRating(app.getRating());
			} else {
				ratingBar.setVisibility(View.INVISIBLE);
			}

			btnTruncateShowMoreInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The visibility of moreInfoContainer records whether the section is expanded.
					// Collapsing truncates the text again only when it is longer than the limit,
					// which mirrors the initial setup.
					if (moreInfoContainer.getVisibility() == View.GONE) {
						txtDescription.setText("\n" + applicationDescription + "\n");
						moreInfoContainer.setVisibility(View.VISIBLE);
						btnTruncateShowMoreInfo.setText(getString(R.string.less));
					} else {
						if (applicationDescription.length() > DESCRIPTION_TRUNCATE_LENGTH) {
							txtDescription.setText("\n" + applicationDescription.substring(0, DESCRIPTION_TRUNCATE_LENGTH) + "...\n");
						}
						moreInfoContainer.setVisibility(View.GONE);
						btnTruncateShowMoreInfo.setText(getString(R.string.more));
					}

				}
			});

			// Set the benefit expand/collapse logic
			txtBenefitDescription.setVisibility(View.GONE);
			btnHideShowBenefit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout.LayoutParams layoutParams;
					int labelResId;
					// The state is read from the button label. The button must start with exactly
					// the "more" string for the first tap to expand; any other label makes the
					// first tap collapse.
					if (btnHideShowBenefit.getText().equals(getString(R.string.more))) {
						layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						labelResId = R.string.less;
						txtBenefitDescription.setVisibility(View.VISIBLE);
					} else {
						// Collapsing fixes the container to the banner height, converted from the
						// dimension resource to whole pixels by the int cast.
						layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.benefit_banner_height));
						labelResId = R.string.more;
						txtBenefitDescription.setVisibility(View.GONE);
					}

					benefitMoreDataContainer.setLayoutParams(layoutParams);
					btnHideShowBenefit.setText(getString(labelResId));
				}
			});

		}
		return v;
	}

	/**
	 * Fills and shows the row only for non-empty text, so empty values keep the layout's default
	 * visibility; a null text throws. The label is bolded through Html.fromHtml, and the value is
	 * parsed as HTML too.
	 */
	private void setText(TextView textview, int field, String text) {
		if (!text.isEmpty()) {
			textview.setText(Html.fromHtml("<b>" + getString(field) + "</b> " + text));
			textview.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Requires arguments set by newInstance; the Serializable stored under UiUtils.EXTRA_APP is
	 * cast back to Application.
	 */
	public Application getApplication() {
		return (Application) getArguments().getSerializable(UiUtils.EXTRA_APP);
	}

	/**
	 * Reads the category string that newInstance stored; it feeds the category row through
	 * setText.
	 */
	private String getCategory() {
		return (String) getArguments().getSerializable(UiUtils.EXTRA_CATEGORY);
	}

	/**
	 * Creating the fragment this way ensures both getters find their keys in the arguments bundle.
	 */
	public static UserApplicationDetailsFragment newInstance(String category, Application app) {
		UserApplicationDetailsFragment fragment = new UserApplicationDetailsFragment();
		Bundle params = new Bundle();
		params.putSerializable(UiUtils.EXTRA_APP, app);
		params.putSerializable(UiUtils.EXTRA_CATEGORY, category);
		fragment.setArguments(params);
		return fragment;
	}

	/**
	 * Clears the gallery, then adds one ImageView per screenshot reference. Each image is capped
	 * at 320 by 240 pixels, with adjustViewBounds keeping its aspect ratio. All images share one
	 * listener, which reads the clicked view's tag to build the viewer URL. A null screenshot
	 * array throws at the loop.
	 */
	private void initScreenshotsGallery(final LinearLayout gallery, Application app, View v) {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String screenshotUrl = Utils.getScreenshotUrl(v.getTag().toString());
				Intent it = new Intent(getActivity(), ScreenshotViewerActivity.class);
				it.putExtra(ScreenshotViewerActivity.EXTRA_IMG, screenshotUrl);
				startActivity(it);

			}
		};
		gallery.removeAllViews();
		String[] screenshots = app.getScreenShotUrl();
		for (int i = 0; i < screenshots.length; i++) {
			String screenshot = screenshots[i];
			ImageView img = createImageView();
			img.setAdjustViewBounds(true);
			img.setTag(screenshot);
			img.setMaxHeight(240);
			img.setMaxWidth(320);
			img.setOnClickListener(listener);
			LayoutParams params = createLinearLayoutParams();
			params.gravity = Gravity.CENTER;
			params.rightMargin = 20;
			img.setLayoutParams(params);

			// Images are added even without a pool; they then stay empty but still open the viewer
			// on click.
			if (imagePool != null) {
				imagePool.getImage(screenshot, img);
			}

			gallery.addView(img);
		}
	}

	private ImageView createImageView() {
		return new ImageView(getActivity());
	}

	private LinearLayout.LayoutParams createLinearLayoutParams() {
		return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On tablets the header is hidden, since onCreateView has already run by this callback.
		if (UiUtils.isTablet(getActivity())) {
			if (detailsHeader != null) {
				detailsHeader.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Only phones register for back presses, so on tablets onBackPressed is never called
		// through this route.
		if (activity instanceof UserApplicationListActivity) {
			if (!UiUtils.isTablet(activity))
			((UserApplicationListActivity)activity).setOnBackPressedListener(this);
		}
		super.onAttach(activity);
	}

	@Override
	public void onBackPressed() {
		if (getActivity() instanceof UserApplicationListActivity) {
			UserApplicationListActivity currentActivity = (UserApplicationListActivity) getActivity();
			if (currentActivity != null) {
				// Pops this fragment, then reloads the activity's list UI and clears the listener,
				// so later back presses no longer reach this fragment.
				currentActivity.getSupportFragmentManager().popBackStack();
				currentActivity.loadUI();
				currentActivity.updateScreen();
				currentActivity.setOnBackPressedListener(null);
				// The flag is cleared before the device data task starts, so each pending update
				// triggers a single run.
				if (B2XPreferences.hasPenddingUpdate(currentActivity.getApplicationContext())) {
					B2XPreferences.setPenddingUpdate(currentActivity.getApplicationContext(), false);
					new DeviceDataAsyncTask(currentActivity, currentActivity).execute(DeviceInfo.getInstance(currentActivity));
				}

			}
		}
	}
}
