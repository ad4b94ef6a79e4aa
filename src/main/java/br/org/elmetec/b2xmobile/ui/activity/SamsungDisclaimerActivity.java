/*
 * Walks the user through accepting the Samsung disclaimer and, for B2B devices, a partner's terms,
 * before the agree buttons can be used. Three checkboxes drive the flow: checking the Samsung box
 * locks it and reveals the partner section, the partner and not-partner boxes exclude each other,
 * and setAgreeEnabled enables agree only once the Samsung box is checked. Each change goes through
 * MachineState.update, and onStart rebuilds the checkbox state from the stored preference state,
 * so the screen survives leaving and returning. On tablets the terms appear in an embedded
 * WebView, while on phones the disclaimer buttons open DisclaimerContentActivity. Leaving the
 * screen may show a reminder notification or report a skip, from onStop or onDestroy depending on
 * the app's allowOperationOnStop flag.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.B2XApp;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.service.SendStatusService;
import br.org.elmetec.b2xmobile.service.SoftwareUpdateService;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.state.MachineState;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Constant;
import br.org.elmetec.b2xmobile.util.Repository;
import br.org.elmetec.b2xmobile.util.Utils;

public class SamsungDisclaimerActivity extends BasicActvity {
    public SamsungDisclaimerActivity() {
        super();
    }

    private CheckBox chkAcceptSamsungDisclaimer;
    private CheckBox chkAcceptPartnerDisclaimer;
    private CheckBox chkNotAPartnerDevice;
    private Button btnAgree;
    private Button btnAgreeFramelayout;
    private LinearLayout noPartnerLayout;
    private LinearLayout notDevicePartnerLayout;
    private LinearLayout partnerDisclaimerLayout;
    private Button btnSamsungDisclaimer;
    private Button btnPartnerDisclaimer;
    /**
     * Bold face applied to all three checkboxes; the light face in font is used only for the
     * partner welcome text on tablets.
     */
    private Typeface fontType;
    private B2XPreferences preferences;
    private Typeface font;

    /**
     * Set when a phone disclaimer button opens DisclaimerContentActivity, so the onStart that
     * follows the return skips starting SoftwareUpdateService; onStart clears it again.
     */
    private boolean isDisclaimerCalled = false;
    
    /**
     * Builds and wires the views once; the checkbox and agree-button state is not set here but in
     * onStart.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.setContentView(R.layout.samsung_disclaimer);

        this.preferences = new B2XPreferences(this);

        // The device type is read back from the bundle written in onSaveInstanceState only when
        // this.deviceType is still null at this point.
        if((this.deviceType == null)
                && (savedInstanceState != null)){
            this.deviceType = (DeviceType)savedInstanceState.getSerializable(UiUtils.EXTRA_DEVICE_TYPE);
        }

        this.fontType = UiUtils.getAvailableTypefaces(SamsungDisclaimerActivity.this).get("Roboto-Bold.ttf");
        this.font = UiUtils.getAvailableTypefaces(SamsungDisclaimerActivity.this).get("Roboto-Light.ttf");

        final TextView partnerWelcome = (TextView) this
                .getViewById(R.id.partner_welcome);
        final FrameLayout partnerFrameLayout = (FrameLayout) this
                .getViewById(R.id.partnerFrameLayout);
        final FrameLayout termosOfUseFragment = (FrameLayout) this
                .getViewById(R.id.termosOfUse_fragment);
        final LinearLayout partnerLinearLayout = (LinearLayout) this
                .getViewById(R.id.partnerLinearLayoutWeb);
        final LinearLayout menuButtonDisclaime = (LinearLayout) this
                .getViewById(R.id.menu_button_disclaimer);
        final LinearLayout titleTermsOfUse = (LinearLayout) this
                .getViewById(R.id.title_tou);
        final TextView txtTitle = (TextView) this.getViewById(R.id.txtTitle);
        final WebView webview = (WebView) this.getViewById(R.id.webViewDisclaimer);
        this.noPartnerLayout = (LinearLayout) this.getViewById(R.id.not_partner_layout);
        this.notDevicePartnerLayout = (LinearLayout) this
                .getViewById(R.id.notDevicePartnerLayout);
        this.partnerDisclaimerLayout = (LinearLayout) this
                .getViewById(R.id.partnerDisclaimerLayout);
        this.btnSamsungDisclaimer = (Button) this
                .getViewById(R.id.btnSamsungDisclaimer);

        // All three partner sections start hidden and are shown only by loadPartnerLayout, which
        // runs when the Samsung box becomes checked on a B2B device, including when onStart
        // restores that check.
        this.noPartnerLayout.setVisibility(View.GONE);
        this.notDevicePartnerLayout.setVisibility(View.GONE);
        this.partnerDisclaimerLayout.setVisibility(View.GONE);

        // The views that the tablet listeners update are passed in rather than kept in fields, and
        // are captured by those listeners.
        this.doCreateButtons(partnerWelcome, partnerFrameLayout,
            partnerLinearLayout, txtTitle, webview);

        this.doCreateCheckBox();

        // On tablets the terms go into the embedded terms fragment, opening on the Samsung
        // disclaimer with its button marked selected; phones keep the menu buttons, which open a
        // separate screen instead.
        if (UiUtils.isTablet(this)) {
            menuButtonDisclaime.setVisibility(View.GONE);
            termosOfUseFragment.setVisibility(View.VISIBLE);
            titleTermsOfUse.setVisibility(View.GONE);
            txtTitle.setText(this.getString(R.string.title_samsung_disclaimer));
            this.btnSamsungDisclaimer.setSelected(true);
            webview.loadDataWithBaseURL(null, UiUtils.getHtml(
                    SamsungDisclaimerActivity.this,
                    UiUtils.getSamsungDisclaimer(this)), Constant.TYPE_TEXT_HTML, Constant.CHARSET_UTF8,
                    null);
        }

        // Transparent, so whatever lies behind the WebView in the layout shows through the terms
        // text.
        webview.setBackgroundColor(Color.TRANSPARENT);

        // setLayerType exists only from Honeycomb on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only after creation, so the checkboxes and agree buttons are
        // rebuilt from the stored preference state each time the screen becomes visible again.
        this.doCreatePrepareDisclaimerBehaviour();

        B2XPreferences prefs = new B2XPreferences(this);

        // The update service starts only when this start is not the return from a phone disclaimer
        // screen, the launching intent did not ask to ignore updates, and the stored state still
        // equals the value recorded in the last onStop.
        if (!this.isDisclaimerCalled && !this.getIntent().getBooleanExtra(UiUtils.EXTRA_IGNORE_UPDATES, false) 
        		&& prefs.getState() == MachineState.getInstance().getActivityStopState()) {
            final Intent service = new Intent(this, SoftwareUpdateService.class);
            this.startService(service);
        }
        
        // Cleared after the check so only the single start that follows the disclaimer screen is
        // skipped.
        this.isDisclaimerCalled = false;
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it shows the same quit dialog as the decline
        // buttons.
        UiUtils.dialogQuitMyAppsWizard(this);
    }

    @Override
    protected void onStop() {
    	B2XPreferences prefs = new B2XPreferences(this);
    	// Recorded so the next onStart can tell whether the stored state changed while the screen
    	// was stopped.
    	MachineState.getInstance().setActivityStopState(prefs.getState());
        // When the app allows work on stop it happens here; otherwise onDestroy runs
        // handleOperationOnBackground. The phone disclaimer buttons clear this flag before opening
        // DisclaimerContentActivity, so merely opening the terms does not trigger the reminder or
        // the skip report at this stop.
        if(B2XApp.getInstance().allowOperationOnStop()) {
            this.handleOperationOnBackground();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if(!B2XApp.getInstance().allowOperationOnStop()) {
            this.handleOperationOnBackground();
        }
        super.onDestroy();
    }

    private void doCreateButtons(final TextView partnerWelcome,
            final FrameLayout partnerFrameLayout,
            final LinearLayout partnerLinearLayout, final TextView txtTitle,
            final WebView webview) {
        // Captured so the anonymous listeners can pass this activity where their own this would be
        // the listener.
        final SamsungDisclaimerActivity activity = this;

        this.prepareButton(R.id.btnSamsungDisclaimer,
                new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // On tablets the shared WebView switches back to the Samsung text and the
                        // partner-only views and logo are hidden; on phones a separate
                        // DisclaimerContentActivity is opened instead.
                        if (UiUtils.isTablet(activity)) {
                            v.setSelected(true);
                            RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.layout_image_logo);
                            imageLayout.setVisibility(View.GONE);

                            // btnPartnerDisclaimer is assigned later in this method, but a click
                            // can only arrive after onCreate has finished, so it is set by then.
                            SamsungDisclaimerActivity.this.btnPartnerDisclaimer
                                    .setSelected(false);

                            txtTitle.setText(SamsungDisclaimerActivity.this
                                    .getString(R.string.title_samsung_disclaimer));

                            webview.loadDataWithBaseURL(null, UiUtils
                                    .getHtml(activity, UiUtils.getSamsungDisclaimer(activity)),
                                    Constant.TYPE_TEXT_HTML, Constant.CHARSET_UTF8, null);

                            partnerFrameLayout.setVisibility(View.GONE);
                            partnerWelcome.setVisibility(View.GONE);
                            partnerLinearLayout.setVisibility(View.GONE);
                        } else {
                        	// Clearing allowOperationOnStop keeps the coming onStop from showing
                        	// the reminder or reporting a skip; the content screen receives true
                        	// for EXTRA_SAMSUNG_DISCLAIMER and the ignore-updates extra.
                        	B2XApp.getInstance().setAllowOperationOnStop(false);
                            final Intent intent = new Intent(activity,
                                    DisclaimerContentActivity.class);
                            intent.putExtra(UiUtils.EXTRA_SAMSUNG_DISCLAIMER, true);
                            intent.putExtra(UiUtils.EXTRA_IGNORE_UPDATES, true);
                            startActivity(intent);
                            // Makes the onStart after returning here skip the software update
                            // check.
                            isDisclaimerCalled = true;
                        }
                    }
                });

        this.btnPartnerDisclaimer
                = this.prepareButton(R.id.btnPartnerDisclaimer,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                                if (UiUtils.isTablet(activity)) {
                                    v.setSelected(true);

                                    SamsungDisclaimerActivity.this.btnSamsungDisclaimer
                                        .setSelected(false);

                                    // Terms text selection: getTouPT is the default, and the
                                    // English or Spanish text replaces it only when the locale's
                                    // language equals Constant.EN or Constant.ES and that text is
                                    // non-null and non-empty. For example, a Spanish locale whose
                                    // getTouES text is empty still shows the getTouPT text.
                                    final String disclaimerLanguage = SamsungDisclaimerActivity.this
                                        .getResources().getConfiguration().locale
                                                        .getLanguage();

                                    String deviceTou = SamsungDisclaimerActivity.this.deviceType
                                            .getTouPT();

                                    if (Constant.EN.equals(disclaimerLanguage)
                                        && (SamsungDisclaimerActivity
                                            .this.deviceType.getTouEN() != null)
                                            && !SamsungDisclaimerActivity
                                            .this.deviceType.getTouEN()
                                                            .isEmpty()) {
                                        deviceTou = SamsungDisclaimerActivity
                                                .this.deviceType.getTouEN();
                                    } else if (Constant.ES.equals(disclaimerLanguage)
                                        && (SamsungDisclaimerActivity
                                            .this.deviceType.getTouES() != null)
                                            && !SamsungDisclaimerActivity
                                            .this.deviceType.getTouES()
                                                            .isEmpty()) {
                                        deviceTou = SamsungDisclaimerActivity
                                                .this.deviceType.getTouES();
                                    }

                                    // The partner terms reuse the same WebView as the Samsung
                                    // text, so switching buttons replaces the content in place.
                                    webview.loadDataWithBaseURL(null,
                                            UiUtils.getHtml(activity, deviceTou),
                                            Constant.TYPE_TEXT_HTML, Constant.CHARSET_UTF8, null);

                                    // These partner views stay visible until the Samsung button
                                    // hides them again.
                                    partnerFrameLayout
                                            .setVisibility(View.VISIBLE);
                                    partnerLinearLayout
                                            .setVisibility(View.VISIBLE);

                                    txtTitle.
                                        setText(SamsungDisclaimerActivity
                                                .this.getString(
                                                R.string.title_partner_disclaimer,
                                                SamsungDisclaimerActivity
                                                        .this.deviceType
                                                                .getPartner()));

                                    partnerWelcome.setVisibility(View.VISIBLE);
                                    partnerWelcome
                                            .setText(SamsungDisclaimerActivity
                                            .this.getString(
                                                R.string.txt_partner_disclaimer,
                                                SamsungDisclaimerActivity.this.deviceType
                                                        .getPartner()));
                                    partnerWelcome
                                            .setTypeface(SamsungDisclaimerActivity.this.font);
                                    partnerWelcome
                                        .setTextColor(SamsungDisclaimerActivity
                                                .this.getResources()
                                                    .getColor(R.color.general_text_color));
                                    // A plain number passed to setTextSize is taken in scaled
                                    // pixels (sp).
                                    partnerWelcome.setTextSize(16);

                                    // The logo comes from this activity's device type, which is
                                    // restored with its state.
                                    DeviceType deviceType = SamsungDisclaimerActivity.this.deviceType;
                                    RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.layout_image_logo);
                                    ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
                                    // The logo area is shown only when deviceType has a non-empty
                                    // logo URL; otherwise it is hidden.
                                    if (deviceType.getLogoUrl() != null && !deviceType.getLogoUrl().isEmpty()) {
                                        imgLogo.setTag(deviceType.getLogoUrl());
                                        B2XApp.getInstance().getImagePool().getImage(deviceType.getLogoUrl(), imgLogo);
                                        imageLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        imageLayout.setVisibility(View.GONE);
                                    }
                                } else {

                                	// Same phone path as the Samsung button, but with false for
                                	// EXTRA_SAMSUNG_DISCLAIMER.
                                	B2XApp.getInstance().setAllowOperationOnStop(false);
                                    final Intent intent = new Intent(
                                            activity,
                                            DisclaimerContentActivity.class);
                                    intent.putExtra(UiUtils.EXTRA_SAMSUNG_DISCLAIMER, false);
                                    intent.putExtra(UiUtils.EXTRA_IGNORE_UPDATES, true);
                                    startActivity(intent);
                                    isDisclaimerCalled = true;
                                }
                            }
                        });

        // Shared by both agree buttons. Clearing sendSkip and startTimerOrShowNotification means
        // the later onStop or onDestroy neither reports a skip nor shows the reminder
        // notification.
        final View.OnClickListener agreeOnclick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                sendSkip = false;
                startTimerOrShowNotification = false;
                // Acceptance is recorded only when Repository holds a device type (this checks
                // Repository, not this.deviceType); otherwise an error toast is shown and nothing
                // is recorded. At most one partner choice is recorded, partner acceptance first,
                // and the Samsung acceptance is recorded after it.
                if (Repository.getDeviceType() != null) {
                    if (SamsungDisclaimerActivity.this
                            .chkAcceptPartnerDisclaimer.isChecked()) {
                        MachineState.getInstance().update(activity, B2XPreferences.PARTNER_TOU_ACCEPTED);
                    } else if (SamsungDisclaimerActivity.this.chkNotAPartnerDevice
                        .isChecked()) {
                        MachineState.getInstance().update(activity, B2XPreferences.NOT_PARTNER_DEVICE);
                    }
                    if (SamsungDisclaimerActivity
                            .this.chkAcceptSamsungDisclaimer.isChecked()) {
                        MachineState.getInstance().update(activity, B2XPreferences.SAMSUNG_DISCLAIMER_ACCEPTED);
                    }
                } else {
                    UiUtils.showToast(SamsungDisclaimerActivity.this,
                            R.string.err_access_server);
                }
            }
        };

        this.btnAgree
                = this.prepareButton(R.id.btnAgree, agreeOnclick);

        this.btnAgreeFramelayout
                = this.prepareButton(R.id.btnAgreeFramelayout, agreeOnclick);

        // For B2B devices the refused disclaimer is reported: partner when the stored state
        // already has the Samsung box checked, Samsung otherwise. Only sendSkip is cleared here,
        // so the reminder notification can still follow when the screen goes away.
        final View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                sendSkip = false;
                if((deviceType != null) && deviceType.isB2B()){
                    if (B2XPreferences.hasState(preferences.getState(),
                            B2XPreferences.SAMSUNG_DISCLAIMER_CHECKED)) {
                         Utils.sendStatusToServer(activity,
                                SendStatusService.DISAGREE_PARTNER_DISCLAIMER);
                    } else {
                         Utils.sendStatusToServer(activity,
                                SendStatusService.DISAGREE_SAMSUNG_DISCLAIMER);
                    }
                }
                UiUtils.dialogQuitMyAppsWizard(activity);
            }
        };
        this.prepareButton(R.id.btnDecline, cancelListener);
        this.prepareButton(R.id.btnDeclineFramelayout, cancelListener);
    }

    /**
     * Each listener fires on every real change, including setChecked calls made from code, so one
     * box's listener can run inside another's. Clearing a box passes the negated flag to
     * MachineState.update.
     */
    private void doCreateCheckBox() {
        this.chkAcceptPartnerDisclaimer = (CheckBox) this.getViewById(R.id.chkAcceptPartnerDisclaimer);
        this.chkAcceptPartnerDisclaimer.setTypeface(this.fontType);
        final SamsungDisclaimerActivity activity = this;
        this.chkAcceptPartnerDisclaimer
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                        final CompoundButton buttonView,
                            final boolean isChecked) {
                        // Example: with the not-partner box checked, checking this one first
                        // unchecks it; that listener disables agree and records
                        // -NO_PARTNER_TOU_CHECKED. Control then returns here, where agree is
                        // re-enabled (if the Samsung box is checked) and PARTNER_TOU_CHECKED is
                        // recorded. Doing the uncheck first is what leaves agree enabled.
                        if (isChecked) {
                            SamsungDisclaimerActivity.this
                                    .chkNotAPartnerDevice.setChecked(false);
                            setAgreeEnabled(true);
                            MachineState.getInstance().update(activity, B2XPreferences.PARTNER_TOU_CHECKED);
                        } else {
                            setAgreeEnabled(false);
                            MachineState.getInstance().update(activity, -B2XPreferences.PARTNER_TOU_CHECKED);
                        }
                    }
                });

        this.chkNotAPartnerDevice = (CheckBox) this.getViewById(R.id.chkNotAPartnerDevice);
        this.chkNotAPartnerDevice.setTypeface(this.fontType);

        // Without a device type the layout's own text is kept.
        if (this.deviceType != null) {
            this.chkNotAPartnerDevice
                    .setText(this.getString(R.string.txt_no_partner_device,
                            this.deviceType.getPartner()));
        }

        this.chkNotAPartnerDevice
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                        final CompoundButton buttonView,
                            final boolean isChecked) {
                        if (isChecked) {
                            SamsungDisclaimerActivity.this
                                    .chkAcceptPartnerDisclaimer.setChecked(false);
                            setAgreeEnabled(true);
                            MachineState.getInstance().update(activity, B2XPreferences.NO_PARTNER_TOU_CHECKED);
                        } else {
                            setAgreeEnabled(false);
                            // When the device has no terms to display, clearing this box checks
                            // the partner box instead, and that listener enables agree again if
                            // the Samsung box is checked, so one of the two choices stays
                            // selected.
                            if ((deviceType != null)
                                    && !activity.deviceType.hasDisplayTerms()) {
                                chkAcceptPartnerDisclaimer.setChecked(true);

                            }
                            MachineState.getInstance().update(activity, -B2XPreferences.NO_PARTNER_TOU_CHECKED);
                        }
                    }
                });

        this.chkAcceptSamsungDisclaimer = (CheckBox) this
                .getViewById(R.id.chkAcceptSamsungDisclaimer);
        this.chkAcceptSamsungDisclaimer.setText(this.getString(R.string.chktxt_accept_samsung_terms));
        this.chkAcceptSamsungDisclaimer.setTypeface(this.fontType);

        this.chkAcceptSamsungDisclaimer
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                        final CompoundButton buttonView,
                            final boolean isChecked) {
                        // Checking the Samsung box is one-way: the box is disabled at once and no
                        // branch handles unchecking.
                        if (isChecked) {
                            SamsungDisclaimerActivity.this.chkAcceptSamsungDisclaimer
                                    .setEnabled(false);
                            // Without a device type the box is still locked, but nothing is
                            // recorded and no partner section is shown.
                            if (activity.deviceType != null) {
                                MachineState.getInstance().update(activity, B2XPreferences.SAMSUNG_DISCLAIMER_CHECKED);

                                if (activity.deviceType.isB2B()) {
                                    loadPartnerLayout();
                                }

                                // Once the Samsung box is checked, a B2B device without display
                                // terms auto-checks the partner box and enables agree. A non-B2B
                                // device enables agree at once, and a B2B device with terms
                                // enables it only if a partner choice was already made.
                                // setAgreeEnabled(true) takes effect here because the Samsung box
                                // is now checked.
                                if (activity.deviceType.isB2B()
                                        && !activity.deviceType
                                        .hasDisplayTerms()) {
                                    chkAcceptPartnerDisclaimer.setChecked(true);
                                    setAgreeEnabled(true);
                                } else if (!activity.deviceType.isB2B()) {
                                    setAgreeEnabled(true);
                                } else if (activity.deviceType.isB2B()) {

                                    if ((chkAcceptPartnerDisclaimer
                                        .isChecked() || chkNotAPartnerDevice
                                            .isChecked())) {
                                        setAgreeEnabled(true);
                                    }
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Agree is disabled first, then each stored flag re-checks its box. setChecked fires a
     * listener only on a real change, so in a fresh activity the Samsung listener runs again and
     * re-shows the partner sections hidden in onCreate. On a plain restart those calls change
     * nothing, and only the explicit setAgreeEnabled calls restore the buttons.
     */
    private void doCreatePrepareDisclaimerBehaviour() {
        this.setAgreeEnabled(false);

        if ((this.deviceType != null) && B2XPreferences.hasState(this.preferences.getState(),
                B2XPreferences.SAMSUNG_DISCLAIMER_CHECKED)) {
            this.chkAcceptSamsungDisclaimer.setChecked(true);
            this.chkAcceptSamsungDisclaimer.setEnabled(false);
        }

        // Partner and not-partner are tested in that order with else-if, so if both flags are
        // stored only the partner box is restored. A non-B2B device with only the Samsung flag has
        // no partner choice to wait for, so agree is enabled directly.
        if ((this.deviceType != null)
                && B2XPreferences.hasState(this.preferences.getState(),
                        B2XPreferences.PARTNER_TOU_CHECKED)) {
            this.chkAcceptPartnerDisclaimer.setChecked(true);
            this.setAgreeEnabled(true);
        } else if ((this.deviceType != null)
                && B2XPreferences.hasState(this.preferences.getState(),
                        B2XPreferences.NO_PARTNER_TOU_CHECKED)) {
            this.chkNotAPartnerDevice.setChecked(true);
            this.setAgreeEnabled(true);
        } else if ((this.deviceType != null)
                && !this.deviceType.isB2B()
                && B2XPreferences.hasState(this.preferences.getState(), B2XPreferences.SAMSUNG_DISCLAIMER_CHECKED)) {
            this.setAgreeEnabled(true);
        }
    }

    /**
     * Called only from the Samsung checkbox listener, for a B2B device with a known deviceType.
     * The partner texts are filled in, and partnerDisclaimerLayout and notDevicePartnerLayout are
     * shown, only when the device has terms to display; noPartnerLayout is shown in every case.
     */
    private void loadPartnerLayout() {
        if (this.deviceType.hasDisplayTerms()) {
            this.chkAcceptPartnerDisclaimer
                    .setText(this.getString(R.string.chktxt_accept_partner_terms,
                            this.deviceType.getPartner()));
            this.partnerDisclaimerLayout.setVisibility(View.VISIBLE);
            this.btnPartnerDisclaimer
                    .setText(this.getString(R.string.partner_disclaimer,
                            this.deviceType.getPartner()));
            this.notDevicePartnerLayout.setVisibility(View.VISIBLE);
        }

        this.noPartnerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Callers keep the returned button only where it is later enabled or selected from code.
     */
    private Button prepareButton(final int id , final View.OnClickListener listener) {
        final Button button = (Button)this.getViewById(id);

        button.setOnClickListener(listener);

        return button;
    }

    /**
     * Each part is one-shot: its flag is cleared before acting, so a second call does nothing
     * until the flag is set again. The reminder notification appears only while some terms remain
     * unaccepted, and B2B devices also get the auto-start timer. The skip status is sent only for
     * B2B devices.
     */
    private void handleOperationOnBackground() {
        if(this.startTimerOrShowNotification) {
            this.startTimerOrShowNotification = false;

            final boolean hasAllAccepted = B2XPreferences.hasAllTermsAccepted(this);

            if (!hasAllAccepted) {
                Utils.showNotification(this);
                if((this.deviceType != null) && this.deviceType.isB2B()){
                    Utils.setAutoStartTimer(this);
                }
            }
        }

        if(this.sendSkip && (this.deviceType != null) && this.deviceType.isB2B()){
            this.sendSkip = false;
            Utils.sendStatusServer(this, SendStatusService.SKIP);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate only when deviceType is still null there.
        outState.putSerializable(UiUtils.EXTRA_DEVICE_TYPE, this.deviceType);
    }

    private void setAgreeEnabled(final boolean value) {
        // Disabling always applies, while enabling applies only when the Samsung box is checked.
        // Example: checking the partner box first leaves both agree buttons disabled; the Samsung
        // listener's B2B branch enables them later when it finds the partner box checked.
        if(!value || this.chkAcceptSamsungDisclaimer.isChecked()) {
            this.btnAgree.setEnabled(value);
            this.btnAgreeFramelayout.setEnabled(value);
        }
    }

    /**
     * Init the content of the Action Bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens the info dialog and consumes the event; every other item goes to the
        // base class.
        boolean handled = false;
        switch (item.getItemId()) {
        // opção Ajuda
        case R.id.actionbar_help:
            UiUtils.createInfoDialog(this);
            handled = true;
            break;

        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }
}
