package com.lansania.ads;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int lansaNiaAdSize = 0x7f0400cb;
    }

    public static final class color {
        private color() {}

        public static final int button_text_color = 0x7f060036;
        public static final int callbacks_text_view_color = 0x7f060037;
        public static final int colorAccent = 0x7f06003c;
        public static final int colorButton = 0x7f06003d;
        public static final int colorButtonText = 0x7f06003e;
        public static final int colorDivider = 0x7f06003f;
        public static final int colorLightGray = 0x7f060040;
        public static final int colorPrimary = 0x7f060041;
        public static final int colorStatusBar = 0x7f060043;
        public static final int colorText = 0x7f060044;
        public static final int colorTextSecondary = 0x7f060045;
        public static final int colorWhite = 0x7f060046;
        public static final int listDark = 0x7f060067;
        public static final int listLight = 0x7f060068;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f07004e;
        public static final int activity_vertical_margin = 0x7f07004f;
        public static final int banner_height = 0x7f07005a;
        public static final int banner_width = 0x7f07005b;
        public static final int button_height = 0x7f07005e;
        public static final int button_text_size = 0x7f07005f;
        public static final int margin_large = 0x7f0700b6;
        public static final int medium_rectangle_height = 0x7f0700b7;
        public static final int medium_rectangle_width = 0x7f0700b8;
        public static final int mopub_logo_height = 0x7f0700c4;
        public static final int mopub_logo_width = 0x7f0700c5;
        public static final int native_main_image_height = 0x7f0700f6;
        public static final int nav_header_height = 0x7f0700f7;
        public static final int nav_header_vertical_spacing = 0x7f0700f8;
        public static final int padding_large = 0x7f070108;
        public static final int sample_text_size = 0x7f070109;
        public static final int small_text_size = 0x7f07010a;
    }

    public static final class drawable {
        private drawable() {}

        public static final int baseline_cancel_black_36 = 0x7f080088;
        public static final int ic_checkmark = 0x7f080098;
        public static final int ic_checkmark_circle = 0x7f080099;
        public static final int ic_globe_stroke = 0x7f08009a;
        public static final int ic_information_circle = 0x7f08009b;
        public static final int ic_lock = 0x7f08009c;
        public static final int ic_menu_adapters = 0x7f08009d;
        public static final int ic_menu_force_gdpr = 0x7f08009e;
        public static final int ic_menu_grant = 0x7f08009f;
        public static final int ic_menu_info = 0x7f0800a0;
        public static final int ic_menu_production = 0x7f0800a1;
        public static final int ic_menu_revoke = 0x7f0800a2;
        public static final int ic_menu_staging = 0x7f0800a3;
        public static final int ic_mopub = 0x7f0800a4;
        public static final int ic_no = 0x7f0800a8;
        public static final int ic_revoke_consent = 0x7f0800a9;
        public static final int ic_share_android = 0x7f0800aa;
        public static final int ic_trashcan_stroke = 0x7f0800ab;
        public static final int icon = 0x7f0800ac;
        public static final int logo = 0x7f0800ae;
        public static final int mopub = 0x7f0800de;
        public static final int mopub_button = 0x7f0800df;
        public static final int mopub_button_custom = 0x7f0800e0;
        public static final int mopub_button_disabled = 0x7f0800e1;
        public static final int nav_header_shadow = 0x7f0800e5;
        public static final int nav_item_custom = 0x7f0800e6;
        public static final int spacer = 0x7f0800f6;
    }

    public static final class id {
        private id() {}

        public static final int height_250 = 0x7f09008b;
        public static final int height_280 = 0x7f09008c;
        public static final int height_50 = 0x7f09008d;
        public static final int height_90 = 0x7f09008e;
        public static final int match_view = 0x7f0900aa;
    }

    public static final class string {
        private string() {}

        public static final int action_settings = 0x7f0e001b;
        public static final int ad_type = 0x7f0e001d;
        public static final int ad_unit_hint = 0x7f0e001e;
        public static final int ad_unit_id = 0x7f0e001f;
        public static final int ad_unit_id_banner = 0x7f0e0020;
        public static final int ad_unit_id_interstitial = 0x7f0e0021;
        public static final int ad_unit_id_medium_rectangle = 0x7f0e0022;
        public static final int ad_unit_id_native = 0x7f0e0023;
        public static final int ad_unit_id_rewarded_rich_media = 0x7f0e0024;
        public static final int ad_unit_id_rewarded_video = 0x7f0e0025;
        public static final int ad_unit_name = 0x7f0e0026;
        public static final int ad_unit_name_hint = 0x7f0e0027;
        public static final int add_ad_unit_button = 0x7f0e0028;
        public static final int add_ad_unit_title = 0x7f0e0029;
        public static final int ads_permission_allow = 0x7f0e002a;
        public static final int ads_permission_for = 0x7f0e002b;
        public static final int ads_permission_for_load_ads = 0x7f0e002c;
        public static final int ads_permission_refuse = 0x7f0e002d;
        public static final int ads_permission_setting_cancel = 0x7f0e002e;
        public static final int ads_permission_setting_content = 0x7f0e002f;
        public static final int ads_permission_setting_deauthorize = 0x7f0e0030;
        public static final int ads_permission_setting_retry = 0x7f0e0031;
        public static final int ads_permission_title = 0x7f0e0032;
        public static final int api_endpoint = 0x7f0e0033;
        public static final int app_name = 0x7f0e0035;
        public static final int app_title = 0x7f0e0036;
        public static final int checkmark = 0x7f0e003c;
        public static final int clear_logs = 0x7f0e003d;
        public static final int close = 0x7f0e003e;
        public static final int consent_change_status = 0x7f0e0040;
        public static final int consent_denied = 0x7f0e0041;
        public static final int consent_whitelisted = 0x7f0e0042;
        public static final int custom_data = 0x7f0e0043;
        public static final int donottrack_text = 0x7f0e0045;
        public static final int empty_list = 0x7f0e0046;
        public static final int filter_ads = 0x7f0e004e;
        public static final int force_gdpr_applicable = 0x7f0e0050;
        public static final int grant_consent = 0x7f0e0057;
        public static final int impressions_text = 0x7f0e0059;
        public static final int info = 0x7f0e005a;
        public static final int information = 0x7f0e005b;
        public static final int keywords = 0x7f0e005c;
        public static final int learn_more = 0x7f0e005d;
        public static final int list_fragment_not_found = 0x7f0e005e;
        public static final int load_ad = 0x7f0e005f;
        public static final int mopub_logo_descr = 0x7f0e0066;
        public static final int native_icon_image = 0x7f0e0068;
        public static final int native_main_image = 0x7f0e0069;
        public static final int native_privacy_information_icon_image = 0x7f0e006a;
        public static final int nav_header_desc = 0x7f0e006b;
        public static final int nav_header_subtitle = 0x7f0e006c;
        public static final int nav_header_title = 0x7f0e006d;
        public static final int navigation_drawer_close = 0x7f0e006e;
        public static final int navigation_drawer_open = 0x7f0e006f;
        public static final int network_adapters = 0x7f0e0070;
        public static final int no_network_adapters_found = 0x7f0e0071;
        public static final int pim_is_not_available = 0x7f0e0078;
        public static final int privacy = 0x7f0e0079;
        public static final int production = 0x7f0e007a;
        public static final int refresh_ad = 0x7f0e007c;
        public static final int revoke_consent = 0x7f0e007d;
        public static final int save = 0x7f0e0085;
        public static final int share_impression = 0x7f0e0087;
        public static final int show_ad = 0x7f0e0088;
        public static final int staging = 0x7f0e0089;
        public static final int swipe_text = 0x7f0e00b4;
        public static final int switch_layout = 0x7f0e00b5;
        public static final int user_data_keywords = 0x7f0e0130;
    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 0x7f0f0007;
        public static final int AppTheme_AppBarOverlay = 0x7f0f0008;
        public static final int AppTheme_NoActionBar = 0x7f0f0009;
        public static final int AppTheme_PopupOverlay = 0x7f0f000a;
        public static final int MoButton = 0x7f0f00cf;
        public static final int MoButtonBarButtonStyle = 0x7f0f00d0;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] LansaNiaView = { 0x7f0400cb };
        public static final int LansaNiaView_lansaNiaAdSize = 0;
    }

    public static final class xml {
        private xml() {}

        public static final int appsflyer_backup_rules = 0x7f110000;
    }
}
