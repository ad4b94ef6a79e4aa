package br.org.elmetec.b2xmobile;

/**
 * Resource definition for the project
 */
public final class R {
	public static final class attr {

		/**
		 * <p>
		 * Use with {@link br.org.elmetec.commons.view.components.CustomizedRatingBar}
		 * to specify the default rating.
		 * </p>
		 * <p>Must be a float value.</p>
		 * <b>Format:</b> "float"
		 */
        public static final int rating = 0x7f010000;
		/**
		 * <p>
		 * Use with {@link br.org.elmetec.commons.view.components.CustomizedRatingBar}
		 * to specify the default total items.
		 * </p>
		 * <p>Must be an integer value.</p>
		 * <b>Format:</b> "integer"
		 */
        public static final int max_rating = 0x7f010001;
		/**
		 * <p>
		 * Use with {@link br.org.elmetec.commons.view.components.CustomizedRatingBar}
		 * to specify the icon style when is enabled.
		 * </p>
		 * <b>Format:</b> "<i>reference</i>"
		 * <br/>Must be a reference to another resource, in the form
		 * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
		 * or a theme attribute in the form
		 * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
		 */
        public static final int drawable_image_enabled = 0x7f010002;
		/**
		 * <p>
		 * Use with {@link br.org.elmetec.commons.view.components.CustomizedRatingBar}
		 * to specify the icon style when is disabled.
		 * </p>
		 * <b>Format:</b> "<i>reference</i>"
		 * <br/>Must be a reference to another resource, in the form
		 * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
		 * or a theme attribute in the form
		 * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
		 */
        public static final int drawable_image_disabled = 0x7f010003;
		/**
		 * <p>
		 * Use with {@link br.org.elmetec.commons.view.components.CustomizedRatingBar}
		 * to specify if it's possible to rate with decimals.
		 * </p>
		 * <b>Format:</b> "boolean"
		 * <br/>Must be a boolean value, either
		 * "<code>true</code>" or "<code>false</code>".
		 */
        public static final int accepts_decimal = 0x7f010004;
		/**
		 * <p>
		 * Use with {@link br.org.elmetec.commons.view.components.CustomizedRatingBar}
		 * to specify the margin between the items.
		 * </p>
		 */
        public static final int margin_between_item = 0x7f010005;
		/**
		 * Path of Roboto font
		 */
        public static final int fontAssetName = 0x7f010006;

		/**
		 * Path of Roboto font applied to the TextViews
		 */
        public static final int fontAssetTextViewName = 0x7f010007;

		/**
		 * Path of Roboto font applied to the Buttons
		 */
        public static final int fontAssetButtonName = 0x7f010008;

		/**
		 * Path of Roboto font applied to CheckBoxes
		 */
        public static final int fontAssetCheckBoxName = 0x7f010009;
	}

	/**
	 * Colors used by the views.
	 */
	public static final class color {
		public static final int default_background = 0x7f050000;
		public static final int background_applicationDetails = 0x7f050001;
		public static final int blue = 0x7f050002;
		public static final int lightblue_help_text = 0x7f050003;
		public static final int background_separator = 0x7f050004;
		public static final int text_color = 0x7f050005;
		public static final int progress_color = 0x7f050006;
		public static final int button_pressed = 0x7f050007;
		public static final int title_color = 0x7f050008;
		public static final int title_bg_bar = 0x7f050009;
		public static final int disclaimer_pressed_button = 0x7f05000a;
		public static final int disclaimer_pressed_text = 0x7f05000b;
		public static final int content_disclaimer_color = 0x7f05000d;
		public static final int general_text_color = 0x7f05000c;
		public static final int chk_not_partner_color = 0x7f05000e;
		public static final int benefit_text_color = 0x7f05000f;
		public static final int black = 0x7f050010;
		public static final int grey = 0x7f050011;
		public static final int instructionsBackground = 0x7f050012;
		public static final int categories_menu_color = 0x7f050013;
		public static final int logo_background_color = 0x7f050014;
		public static final int categories_title_background_color = 0x7f050015;
		public static final int category_item_title_normal_color = 0x7f050016;
		public static final int categories_title_text_default_color = 0x7f050017;
		public static final int categories_title_text_pressed_color = 0x7f050018;
		public static final int category_separator_default_color = 0x7f050019;
		public static final int category_separator_active_color = 0x7f05001a;
		public static final int categories_title_bar_color = 0x7f05001b;
		public static final int application_grid_color = 0x7f05001c;
		public static final int application_name_color = 0x7f05001d;
		public static final int background_list_application = 0x7f05001e;
		public static final int installed_label_color = 0x7f05001f;
		public static final int installed_label_text_color = 0x7f050020;
		public static final int text_color_error_pw = 0x7f050022;
		public static final int application_benefit_description_overlay_color = 0x7f050021;
		public static final int tab_title_color = 0x7f050023;
	}

	/**
	 * Dimension used by the views.
	 */
	public static final class dimen {
		public static final int textSize14dp = 0x7f060000;
		public static final int textSize16dp = 0x7f060001;
		public static final int textSize18dp = 0x7f060002;
		public static final int textSize20dp = 0x7f060003;
		public static final int textSize17sp = 0x7f060004;
		public static final int textSize22dp = 0x7f060005;
		public static final int paddingDefaultButton = 0x7f060006;
		public static final int paddingDialogView = 0x7f060007;
		public static final int smartButtonHeight = 0x7f060008;
		public static final int padding_listview = 0x7f060009;
		public static final int title_height = 0x7f06000a;
		public static final int title_left_margin = 0x7f06000b;
		public static final int button_height = 0x7f06000c;
		public static final int height_about = 0x7f06000d;
		public static final int benefit_banner_height = 0x7f06000e;
		public static final int margin10dp = 0x7f06000f;
		public static final int margin5dp = 0x7f060010;
		public static final int progressbar_height = 0x7f060011;
		public static final int checkbox_margin = 0x7f060012;
		public static final int checkbox_padding = 0x7f060013;
		public static final int category_right_margin = 0x7f060014;
		public static final int category_title_bar_height = 0x7f060015;
		public static final int category_title_bar_text_padding_left = 0x7f060016;
		public static final int application_grid_spacing = 0x7f060017;
		public static final int installed_label_height = 0x7f060018;
		public static final int icon_size = 0x7f060019;
		public static final int application_icon_margin_top = 0x7f06001a;
		public static final int application_item_description_margin_top = 0x7f06001b;
		public static final int applicationDescriptionTextSize = 0x7f06001c;
		public static final int applicationTitleTextSize = 0x7f06001d;
		public static final int application_margin = 0x7f06001e;
		public static final int imageBottomMargin = 0x7f06001f;
		public static final int applicationDetailsHereMargin = 0x7f06002e;
		public static final int applicationDetailsMarginBottom = 0x7f06002f;
		public static final int application_benefit_item_description_height = 0x7f060020;
		public static final int application_benefit_description_padding = 0x7f060021;
		public static final int partner_logo_icon_height = 0x7f060022;
		public static final int partner_logo_icon_padding = 0x7f060023;
		public static final int categories_title_background_height = 0x7f060024;
		public static final int categories_title_padding = 0x7f060025;
		public static final int category_item_height = 0x7f060026;
		public static final int category_left_margin = 0x7f060027;
		public static final int progress_bar_margin_bottom = 0x7f060028;
		public static final int installArrowMarginBottom = 0x7f060029;
		public static final int tapToDismissLeftMargin = 0x7f06002a;
		public static final int tapToDismissBottomMargin = 0x7f06002b;
		public static final int swipeIndicatorsMargin = 0x7f06002c;
		public static final int labelCheckInstallLeftMargin = 0x7f06002d;
		public static final int disclaimerMarginLeft = 0x7f060030;
		public static final int disclaimerMarginRight = 0x7f060031;
		public static final int disclaimerMarginTop = 0x7f060032;
		public static final int disclaimerMarginBottom = 0x7f060033;
		public static final int margin_categories_list = 0x7f060034;
		public static final int tutorialTextSize = 0x7f060035;
		public static final int application_item_height = 0x7f060036;
	}

	/**
	 * All images used by the application.
	 */
	public static final class drawable {
		public static final int arrow_active = 0x7f020004;
		public static final int arrow_bottom = 0x7f020005;
		public static final int arrow_left = 0x7f020006;
		public static final int arrow_next = 0x7f020007;
		public static final int arrow_right = 0x7f020008;
		public static final int arrow_top = 0x7f020009;
		public static final int hand = 0x7f020013;
		public static final int bg_center = 0x7f02000a;
		public static final int bt = 0x7f02000b;
		public static final int selector_button = 0x7f020023;
		public static final int selector_button_info = 0x7f020026;
		public static final int selector_button_text = 0x7f020027;
		public static final int selector_button_gray_text = 0x7f020025;
		public static final int selector_gray_button = 0x7f02002b;
		public static final int selector_button_disclaimer = 0x7f020024;
		public static final int selector_button_text_disclaimer = 0x7f020028;
		public static final int selector_arrow_disclaimer = 0x7f020022;
		public static final int shape_gray_button = 0x7f02002d;
		public static final int shape_gray_button_pressed = 0x7f02002e;
		public static final int selector_checkbox = 0x7f020029;
		public static final int selector_checkbox_disclaimer_image = 0x7f02002a;
		public static final int checkbox = 0x7f02000c;
		public static final int checkbox_disable = 0x7f02000e;
		public static final int checkbox_check_pressed = 0x7f02000d;
		public static final int checkbox_uncheck = 0x7f02000f;
		public static final int checkbox_uncheck_pressed = 0x7f020010;
		public static final int select_app = 0x7f02001e;
		public static final int select_app_active = 0x7f02001f;
		public static final int select_app_mandatory = 0x7f020020;
		public static final int select_app_onpress = 0x7f020021;
		public static final int info_icon = 0x7f020018;
		public static final int info_iconpress = 0x7f020019;
		public static final int icon_gift = 0x7f020016;
		public static final int icn_gift_appdetail = 0x7f020015;
		public static final int tap = 0x7f020036;
		public static final int image_unavailable = 0x7f020017;
		public static final int input_ok = 0x7f02001b;
		public static final int input_error = 0x7f02001a;
		public static final int tab_indicator_backgound = 0x7f020030;
		public static final int shape_circle = 0x7f02002c;
		public static final int shape_progressbar = 0x7f02002f;
		public static final int tab_selected_example = 0x7f020031;
		public static final int tab_unselected_pressed_example = 0x7f020035;
		public static final int tab_selected_pressed_example = 0x7f020033;
		public static final int tab_unselected_focused_example = 0x7f020034;
		public static final int tab_selected_focused_example = 0x7f020032;
		public static final int ratingbar_yellow = 0x7f02001d;
		public static final int ratingbar_gray = 0x7f02001c;
		public static final int edit_text_holo_light = 0x7f020012;
		public static final int ic_launcher = 0x7f020014;
		public static final int cw4_white = 0x7f020011;
		public static final int apptheme_textfield_disabled_focused_holo_light = 0x7f020002;
		public static final int apptheme_textfield_disabled_holo_light = 0x7f020003;
		public static final int apptheme_textfield_default_holo_light = 0x7f020001;
		public static final int apptheme_textfield_activated_holo_light = 0x7f020000;
	}

	/**
	 * All the identifier used in the application.
	 */
	public static final class id {
		public static final int overlay = 0x7f0b006c;
		public static final int bottomSeparator = 0x7f0b005e;
		public static final int bt_close = 0x7f0b0064;
		public static final int bt_settings = 0x7f0b0063;
		public static final int ll_buttons = 0x7f0b0062;
		public static final int tv_verifying_permissions = 0x7f0b0060;
		public static final int installedLabelLayout = 0x7f0b003b;
		public static final int installedLabel = 0x7f0b003c;
		public static final int updateLabel = 0x7f0b003e;
		public static final int chckSelected = 0x7f0b003f;
		public static final int description_base_container = 0x7f0b0041;
		public static final int description_container = 0x7f0b0042;
		public static final int categoryTitleContainer = 0x7f0b0043;
		public static final int selectedCategoryTitle = 0x7f0b0044;
		public static final int moreInfoContainer = 0x7f0b0031;
		public static final int gridApp = 0x7f0b0047;
		public static final int applicationList = 0x7f0b0045;
		public static final int applicationDetails = 0x7f0b0046;
		public static final int bottom_bar_frame_layout = 0x7f0b004a;
		public static final int ln_authentication = 0x7f0b0049;
		public static final int txt_insert_pw = 0x7f0b004b;
		public static final int edtPassword = 0x7f0b004c;
		public static final int txt_error_pass = 0x7f0b004d;
		public static final int btnOk = 0x7f0b004e;
		public static final int txtNoCustomization = 0x7f0b0048;
		public static final int second_application = 0x7f0b0050;
		public static final int first_application = 0x7f0b004f;
		public static final int fourth_application = 0x7f0b0052;
		public static final int third_application = 0x7f0b0051;
		public static final int multiple_benefits_container = 0x7f0b0056;
		public static final int first_application_bennefits_row = 0x7f0b0054;
		public static final int second_application_bennefits_row = 0x7f0b0055;
		public static final int first_bennefit_application = 0x7f0b0053;
		public static final int onClickGray = 0x7f0b0059;
		public static final int btnInstallSelected = 0x7f0b0058;
		public static final int btnQuitInstall = 0x7f0b0057;
		public static final int view_separator = 0x7f0b0010;
		public static final int apk_installation_error_lv = 0x7f0b000f;
		public static final int btnOpenConection = 0x7f0b0011;
		public static final int layout_image_logo = 0x7f0b0066;
		public static final int imgLogo = 0x7f0b0067;
		public static final int textTitle = 0x7f0b0068;
		public static final int txtMessage = 0x7f0b0069;
		public static final int backButton = 0x7f0b008b;
		public static final int btnLater = 0x7f0b006a;
		public static final int btnNext = 0x7f0b006b;
		public static final int installApplicationsLabel = 0x7f0b0077;
		public static final int installArrow = 0x7f0b0078;
		public static final int labelTapWhenReady = 0x7f0b0079;
		public static final int labelCategorySelection = 0x7f0b007a;
		public static final int handCategoryIndicator = 0x7f0b007b;
		public static final int labelApplicationDetailsHere = 0x7f0b007c;
		public static final int checkInstallIndicator = 0x7f0b007d;
		public static final int mainContainer = 0x7f0b007f;
		public static final int viewPager = 0x7f0b0080;
		public static final int applicationMainContainer = 0x7f0b007e;
		public static final int categoriesList = 0x7f0b0081;
		public static final int menu_button_disclaimer = 0x7f0b0082;
		public static final int btnDecline = 0x7f0b0083;
		public static final int btnAgree = 0x7f0b0084;
		public static final int btnAgreeFramelayout = 0x7f0b009f;
		public static final int disclaimer_painel_fragment = 0x7f0b008c;
		public static final int webViewDisclaimer = 0x7f0b008a;
		public static final int chkNotAPartnerDevice = 0x7f0b0097;
		public static final int notDevicePartnerLayout = 0x7f0b0094;
		public static final int btnPartnerDisclaimer = 0x7f0b0092;
		public static final int imgScreenshot = 0x7f0b0099;
		public static final int sectioned_listview_header_tv_text = 0x7f0b009b;
		public static final int termosOfUse_fragment = 0x7f0b0098;
		public static final int wv_about = 0x7f0b0002;
		public static final int about_textview = 0x7f0b0000;
		public static final int actionbar_help = 0x7f0b00a0;
		public static final int about_ok_button = 0x7f0b0003;
		public static final int apk_installation_error_samsung_apps_lv = 0x7f0b0013;
		public static final int apk_permission_review_app_name = 0x7f0b001b;
		public static final int apk_permission_review_applications = 0x7f0b0020;
		public static final int apk_permission_review_group_name = 0x7f0b001c;
		public static final int apk_permission_review_permission_description = 0x7f0b001f;
		public static final int apk_permission_review_permission_layout = 0x7f0b001e;
		public static final int apk_permission_review_permissions = 0x7f0b001d;
		public static final int app_details_header = 0x7f0b0021;
		public static final int applicationCheckIndicator = 0x7f0b0071;
		public static final int applicationDetailsIndicator = 0x7f0b0073;
		public static final int benefitBanner = 0x7f0b002a;
		public static final int benefitContainer = 0x7f0b0027;
		public static final int benefitDescription = 0x7f0b002b;
		public static final int benefitMoreDataContainer = 0x7f0b0029;
		public static final int benefit_image = 0x7f0b0040;
		public static final int btnCancel = 0x7f0b000a;
		public static final int btnDeclineFramelayout = 0x7f0b009e;
		public static final int btnFinish = 0x7f0b000d;
		public static final int btnRetry = 0x7f0b0012;
		public static final int btnSamsungDisclaimer = 0x7f0b008f;
		public static final int btn_login = 0x7f0b0085;
		public static final int btn_logout = 0x7f0b0086;
		public static final int categoriesTitleContainer = 0x7f0b005b;
		public static final int categoriyTitle = 0x7f0b005d;
		public static final int categorySeparator = 0x7f0b005f;
		public static final int chkAcceptPartnerDisclaimer = 0x7f0b0093;
		public static final int chkAcceptSamsungDisclaimer = 0x7f0b0090;
		public static final int chk_not_show_again = 0x7f0b009c;
		public static final int circle_indicator = 0x7f0b001a;
		public static final int content = 0x7f0b0039;
		public static final int galleryScreenShots = 0x7f0b002c;
		public static final int handIndicatorSwipeCategory = 0x7f0b0070;
		public static final int helpscreen_about = 0x7f0b0001;
		public static final int hideShowBenefit = 0x7f0b0028;
		public static final int hideShowDescription = 0x7f0b002e;
		public static final int imageView = 0x7f0b0065;
		public static final int imgIconDet = 0x7f0b0023;
		public static final int labelApplicationCheck = 0x7f0b0072;
		public static final int labelApplicationDetails = 0x7f0b0074;
		public static final int layoutBlueButton = 0x7f0b0009;
		public static final int layoutBlueButtonFinish = 0x7f0b000c;
		public static final int layoutGrayButton = 0x7f0b0008;
		public static final int layoutGrayButtonFinish = 0x7f0b000e;
		public static final int leftArrowSwipeCategory = 0x7f0b006f;
		public static final int logo = 0x7f0b005a;
		public static final int lstCategories = 0x7f0b005c;
		public static final int not_partner_layout = 0x7f0b0096;
		public static final int ok_button = 0x7f0b0014;
		public static final int partnerDisclaimerLayout = 0x7f0b0091;
		public static final int partnerFrameLayout = 0x7f0b0087;
		public static final int partnerLinearLayout = 0x7f0b0088;
		public static final int partnerLinearLayoutWeb = 0x7f0b009d;
		public static final int partner_welcome = 0x7f0b0089;
		public static final int pbInstallation = 0x7f0b0006;
		public static final int permissions_cancel_button = 0x7f0b0017;
		public static final int permissions_list_view = 0x7f0b0016;
		public static final int permissions_ok_button = 0x7f0b0019;
		public static final int progressBar = 0x7f0b0022;
		public static final int rating = 0x7f0b0026;
		public static final int rightArrowSwipeCategory = 0x7f0b006e;
		public static final int samsungDisclaimerLayout = 0x7f0b008e;
		public static final int sectioned_listview_content_tv_text = 0x7f0b009a;
		public static final int swipeToChangeCategory = 0x7f0b006d;
		public static final int tapToDismissIndicator = 0x7f0b0076;
		public static final int tapToDismissLabel = 0x7f0b0075;
		public static final int title_tou = 0x7f0b008d;
		public static final int tv_permission_message = 0x7f0b0061;
		public static final int txtAgeRating = 0x7f0b0037;
		public static final int txtCategory = 0x7f0b0032;
		public static final int txtCompatibleOS = 0x7f0b0036;
		public static final int txtDescription = 0x7f0b0030;
		public static final int txtDescriptionTitle = 0x7f0b002f;
		public static final int txtDeveloperName = 0x7f0b0025;
		public static final int txtInstallation = 0x7f0b000b;
		public static final int txtLanguage = 0x7f0b0038;
		public static final int txtName = 0x7f0b003a;
		public static final int txtOr = 0x7f0b0095;
		public static final int txtProgressBar = 0x7f0b0007;
		public static final int txtScreenshots = 0x7f0b002d;
		public static final int txtSize = 0x7f0b0035;
		public static final int txtTitle = 0x7f0b0024;
		public static final int txtType = 0x7f0b0033;
		public static final int txtVersion = 0x7f0b0034;
		public static final int txt_apk_review_title = 0x7f0b0015;
		public static final int txt_installation_status = 0x7f0b0005;
		public static final int updatedLabelLayout = 0x7f0b003d;
		public static final int viewSeparator = 0x7f0b0018;
		public static final int wvInstallation = 0x7f0b0004;
	}

	public static final class integer {
		public static final int action_bar_default_height = 0x7f070001;
		public static final int gift_icon_padding_application = 0x7f070000;
		public static final int view_pager_height = 0x7f070002;
	}

	/**
	 * Layouts used by the application.
	 */
	public static final class layout {

		public static final int main = 0x7f030021;

		public static final int instructions = 0x7f03001e;
		public static final int main_fragment = 0x7f030022;
		public static final int application_row = 0x7f03000f;
		public static final int application_layout = 0x7f03000c;
		public static final int title_bar = 0x7f03002b;
		public static final int application_list = 0x7f03000e;
		public static final int message_error = 0x7f030024;
		public static final int application_details = 0x7f030009;
		public static final int application_row_multiple_benefits = 0x7f030011;
		public static final int application_row_benefits = 0x7f030010;
		public static final int application_item_benefit = 0x7f03000b;
		public static final int application_item = 0x7f03000a;
		public static final int bottom_bar = 0x7f030014;
		public static final int screenshot_viewer = 0x7f030028;
		public static final int button_gray = 0x7f030016;
		public static final int line_separator = 0x7f030020;
		public static final int bottom_separator = 0x7f030015;
		public static final int check_permission_layout = 0x7f03001a;
		public static final int about_layout = 0x7f030000;
		public static final int apk_installation = 0x7f030001;
		public static final int apk_installation_error_connection = 0x7f030003;
		public static final int categories_list = 0x7f030017;
		public static final int category_item = 0x7f030018;
		public static final int vertical_separator = 0x7f03002d;
		public static final int category_separator = 0x7f030019;
		public static final int apk_installation_complete = 0x7f030002;
		public static final int application_row_smartphone = 0x7f030013;
		public static final int application_line_separator = 0x7f03000d;
		public static final int apk_permission_review = 0x7f030005;
		public static final int apk_permission_review_group_list_item = 0x7f030007;
		public static final int apk_permission_review_applications_list_item = 0x7f030006;
		public static final int apk_permission_review_permissions_list_item = 0x7f030008;
		public static final int image_logo = 0x7f03001c;
		public static final int instructions_tablet = 0x7f03001f;
		public static final int initial_screen = 0x7f03001d;
		public static final int application_row_multiple_benefits_single_item = 0x7f030012;
		public static final int apk_installation_error_samsung_apps = 0x7f030004;
		public static final int menu_button_disclaimer = 0x7f030023;
		public static final int samsung_account_controller = 0x7f030025;
		public static final int samsung_disclaimer = 0x7f030027;
		public static final int webview_framelayout = 0x7f03002e;
		public static final int image_item = 0x7f03001b;
		public static final int samsung_content_disclaimer = 0x7f030026;
		public static final int update_dialog = 0x7f03002c;
		public static final int sectioned_listview_content = 0x7f030029;
		public static final int sectioned_listview_header = 0x7f03002a;
	}

	/**
	 * Menu files in XML format.
	 */
	public static final class menu {
		public static final int menu = 0x7f0a0000;
	}

	public static final class string {
		public static final int app_name = 0x7f080004;
		public static final int application = 0x7f080005;
		public static final int about_title = 0x7f080007;
		public static final int description = 0x7f080035;
		public static final int notification_description = 0x7f080052;
		public static final int title_inicial_screen = 0x7f080015;
		public static final int txt_no_partner_device = 0x7f08001a;
		public static final int btn_agree = 0x7f08000a;
		public static final int btn_no = 0x7f08000b;
		public static final int btn_disagree = 0x7f08000e;
		public static final int btn_ok = 0x7f08000d;
		public static final int btn_back = 0x7f08000c;
		public static final int btn_finish = 0x7f080010;
		public static final int btn_next = 0x7f080011;
		public static final int btn_later = 0x7f080012;
		public static final int btn_retry = 0x7f080013;
		public static final int txt_apk_install_error_plural = 0x7f080020;
		public static final int txt_apk_install_error_singular = 0x7f080021;
		public static final int txt_apk_update_error_plural = 0x7f080022;
		public static final int txt_apk_update_error_singular = 0x7f080023;
		public static final int txt_apk_download_error_plural = 0x7f080026;
		public static final int txt_apk_download_error_singular = 0x7f080027;
		public static final int txt_apk_download_error_canceled_plural = 0x7f080024;
		public static final int txt_apk_download_error_canceled_singular = 0x7f080025;
		public static final int btn_open_connection_setup = 0x7f080016;
		public static final int txt_title_wait = 0x7f08001b;
		public static final int txt_downloading_update = 0x7f080036;
		public static final int btn_quit = 0x7f080009;
		public static final int txt_disclaimer_title = 0x7f080018;
		public static final int txt_initial_screen = 0x7f080037;
		public static final int txt_access_myapps_wizard = 0x7f080038;
		public static final int about = 0x7f080006;
		public static final int about_apache20_license_footer = 0x7f08006f;
		public static final int about_apache20_license_header = 0x7f080068;
		public static final int about_apache20_link = 0x7f080070;
		public static final int about_apache_http_legacy_license = 0x7f08006a;
		public static final int about_apache_http_legacy_link = 0x7f08006d;
		public static final int about_application = 0x7f080067;
		public static final int about_base64_license = 0x7f08006b;
		public static final int about_base64_link = 0x7f08006e;
		public static final int about_bsd_license_header = 0x7f080073;
		public static final int about_bsd_link = 0x7f080074;
		public static final int about_gson_license = 0x7f080069;
		public static final int about_gson_link = 0x7f08006c;
		public static final int about_uvweb = 0x7f080071;
		public static final int about_uvweb_link = 0x7f080072;
		public static final int app_details_title = 0x7f080078;
		public static final int application_auto_launch_error = 0x7f080083;
		public static final int application_update_message = 0x7f080084;
		public static final int auto_launch_description = 0x7f080082;
		public static final int bt_settings = 0x7f080087;
		public static final int btn_access = 0x7f08007f;
		public static final int btn_cancel = 0x7f08000f;
		public static final int btn_download_update_no = 0x7f08003f;
		public static final int btn_download_update_yes = 0x7f08003e;
		public static final int btn_review_apps = 0x7f08004d;
		public static final int btn_wifi_activate = 0x7f08002f;
		public static final int btn_wifi_no_activate = 0x7f080030;
		public static final int btn_yes = 0x7f080058;
		public static final int categories_title = 0x7f08007c;
		public static final int checking_permissions = 0x7f080086;
		public static final int chktxt_accept_partner_terms = 0x7f080060;
		public static final int chktxt_accept_samsung_terms = 0x7f080061;
		public static final int dont_show_me_again = 0x7f080066;
		public static final int err_access_server = 0x7f08002a;
		public static final int erro_sim_card = 0x7f08002b;
		public static final int exclusive_benefits = 0x7f08007b;
		public static final int featured = 0x7f080080;
		public static final int has_application_update = 0x7f080081;
		public static final int install_selected_app = 0x7f08007d;
		public static final int install_selected_apps = 0x7f08007e;
		public static final int label_device_memory_full = 0x7f080065;
		public static final int label_installed = 0x7f080063;
		public static final int label_or = 0x7f080062;
		public static final int label_update = 0x7f080064;
		public static final int less = 0x7f08007a;
		public static final int more = 0x7f080079;
		public static final int msg_update_available = 0x7f08003d;
		public static final int msg_update_failed = 0x7f080040;
		public static final int msg_wifi_config_optional = 0x7f080032;
		public static final int msg_wifi_description = 0x7f080031;
		public static final int partner_disclaimer = 0x7f08005f;
		public static final int permission_message = 0x7f080085;
		public static final int samsung_account_controller_login = 0x7f08005a;
		public static final int samsung_account_controller_logout = 0x7f08005b;
		public static final int samsung_disclaimer = 0x7f08005c;
		public static final int select_application_to_install = 0x7f080001;
		public static final int select_category = 0x7f080077;
		public static final int swipe_to_change_category = 0x7f080002;
		public static final int tap_to_dismiss = 0x7f080000;
		public static final int tap_to_se_app_details = 0x7f080003;
		public static final int tap_when_you_are_ready = 0x7f080075;
		public static final int title_partner_disclaimer = 0x7f08005e;
		public static final int title_samsung_disclaimer = 0x7f08005d;
		public static final int txt_accept_permissions = 0x7f080034;
		public static final int txt_age_rating = 0x7f080048;
		public static final int txt_any_error = 0x7f080039;
		public static final int txt_apk_install = 0x7f08001d;
		public static final int txt_apk_install_complete = 0x7f08001f;
		public static final int txt_apk_install_error_samsung_apps_plural = 0x7f080028;
		public static final int txt_apk_install_error_samsung_apps_singular = 0x7f080029;
		public static final int txt_apk_install_progress = 0x7f08001e;
		public static final int txt_app_review_other_permission_group = 0x7f080054;
		public static final int txt_app_review_title = 0x7f080053;
		public static final int txt_application_mandatory = 0x7f080033;
		public static final int txt_applications_permissions_canceled = 0x7f080056;
		public static final int txt_applications_permissions_canceled_no_app = 0x7f080059;
		public static final int txt_applications_permissions_canceled_plural = 0x7f080057;
		public static final int txt_category = 0x7f080043;
		public static final int txt_compatible_os = 0x7f080047;
		public static final int txt_description = 0x7f08002d;
		public static final int txt_download_application = 0x7f08004c;
		public static final int txt_insert_password = 0x7f080041;
		public static final int txt_installing_application = 0x7f08004b;
		public static final int txt_language = 0x7f080049;
		public static final int txt_no_application_category = 0x7f08003a;
		public static final int txt_no_device_customization = 0x7f08003c;
		public static final int txt_no_internet_connection = 0x7f08003b;
		public static final int txt_partner_disclaimer = 0x7f080019;
		public static final int txt_password = 0x7f080042;
		public static final int txt_password_wrong = 0x7f08004a;
		public static final int txt_please_wait = 0x7f08001c;
		public static final int txt_samsung_apps_authentication_problem = 0x7f08004e;
		public static final int txt_samsung_apps_authentication_problem_plural = 0x7f08004f;
		public static final int txt_samsung_apps_connection_problem = 0x7f080050;
		public static final int txt_samsung_apps_login_canceled = 0x7f080051;
		public static final int txt_screenshots = 0x7f08002c;
		public static final int txt_select_one_application = 0x7f08002e;
		public static final int txt_size = 0x7f080046;
		public static final int txt_type = 0x7f080044;
		public static final int txt_update_server = 0x7f080017;
		public static final int txt_validating_access_token = 0x7f080055;
		public static final int txt_version = 0x7f080045;
		public static final int welcome_title = 0x7f080014;
		public static final int widget = 0x7f080008;
		public static final int you_can_see_app_details = 0x7f080076;
	}

	public static final class style {
		public static final int Customization_DefaultTheme = 0x7f090000;
		public static final int MyActionBar = 0x7f090001;
		public static final int MyActionBar_Text = 0x7f090002;
		public static final int MyActionBarTabText = 0x7f090004;
		public static final int ActionBarTextViewTab = 0x7f090005;
		public static final int DefaultTextView = 0x7f090006;
		public static final int DefaultTextViewLink = 0x7f090007;
		public static final int DefaultTextView_Bold = 0x7f090008;
		public static final int DefaultTextView_Title = 0x7f090009;
		public static final int DefaultTextView_Title_Bold = 0x7f09000d;
		public static final int DefaultButton = 0x7f09000e;
		public static final int ButtonGray = 0x7f09000f;
		public static final int DisclaimerButton = 0x7f090010;
		public static final int DefaultListView = 0x7f090012;
		public static final int TextViewRobotoLigth = 0x7f090015;
		public static final int TutorialTextView = 0x7f09000b;
		public static final int TutorialTextViewAppDetails = 0x7f09000c;
		public static final int ActionBarTabStyle_Example = 0x7f090003;
		public static final int ApplicationBenefitDescription = 0x7f09001a;
		public static final int ApplicationBenefitTextField = 0x7f090019;
		public static final int ButtonStyle = 0x7f09001d;
		public static final int ClickedDisclaimerButton = 0x7f090013;
		public static final int CustomProgressBarHorizontal = 0x7f090011;
		public static final int Customization_CustomTheme = 0x7f09001c;
		public static final int EditText = 0x7f09001b;
		public static final int FontButtonRobotoRegular = 0x7f090018;
		public static final int InfoDialog = 0x7f09000a;
		public static final int MoreLessButton = 0x7f090014;
		public static final int TextViewRobotoBold = 0x7f090017;
		public static final int TextViewRobotoRegular = 0x7f090016;
	}

	public static final class styleable {
		/**
		 * Attributes that can be used with a CustomizedRatingBar.
		 */
        public static final int[] CustomizedRatingBar = { 
        	0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 
        	0x7f010004, 0x7f010005, 
        };
        public static final int CustomizedRatingBar_rating = 0;
        public static final int CustomizedRatingBar_max_rating = 1;
        public static final int CustomizedRatingBar_drawable_image_enabled = 2;
        public static final int CustomizedRatingBar_drawable_image_disabled = 3;
        public static final int CustomizedRatingBar_accepts_decimal = 4;
        public static final int CustomizedRatingBar_margin_between_item = 5;
		/**
		 * This class contains attributes for CustomFont.
		 */
        public static final int[] CustomFont = { 
        	0x7f010006, 
        };
        public static final int CustomFont_fontAssetName = 0;
		/**
		 * This class contains attributes for CustomTextView.
		 */
        public static final int[] CustomTextView = { 
        	0x7f010007, 
        };
        public static final int CustomTextView_fontAssetTextViewName = 0;
		/**
		 * This class contains attributes for CustomButton.
		 */
        public static final int[] CustomButton = { 
        	0x7f010008, 
        };
        public static final int CustomButton_fontAssetButtonName = 0;
		/**
		 * This class contains attributes for CustomCheckBox.
		 */
        public static final int[] CustomCheckBox = { 
        	0x7f010009, 
        };
        public static final int CustomCheckBox_fontAssetCheckBoxName = 0;
	}

	/**
	 * Device administrator configuration file.
	 */
	public static final class xml {
		public static final int enterprise_device_admin = 0x7f040000;
	}
}
