package com.samsung.android.slinkcloud;

/**
 * The resources of Samsung Link Cloud Gateway.
 */
public final class R {
    public static final class attr {
        public static final int buttonSize=0x7f010003;
        public static final int colorScheme=0x7f010004;
        public static final int imageAspectRatioAdjust=0x7f010000;
        public static final int imageAspectRatio=0x7f010001;
        public static final int circleCrop=0x7f010002;
        public static final int scopeUris=0x7f010005;
    }
    public static final class color {
        public static final int color_primary = 0x7f050000;
        public static final int color_primary_dark = 0x7f050001;
        public static final int common_google_signin_btn_text_dark = 0x7f050012;
        public static final int common_google_signin_btn_text_dark_default = 0x7f050002;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f050003;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f050004;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f050005;
        public static final int common_google_signin_btn_text_light = 0x7f050013;
        public static final int common_google_signin_btn_text_light_default = 0x7f050006;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f050007;
        public static final int common_google_signin_btn_text_light_focused = 0x7f050008;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f050009;
        public static final int common_plus_signin_btn_text_dark = 0x7f050014;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f05000a;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f05000b;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f05000c;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f05000d;
        public static final int common_plus_signin_btn_text_light = 0x7f050015;
        public static final int common_plus_signin_btn_text_light_default = 0x7f05000e;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f05000f;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f050010;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f050011;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone=0x7f020001;
        public static final int common_google_signin_btn_icon_dark=0x7f020002;
        public static final int common_google_signin_btn_icon_dark_disabled=0x7f020003;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f020004;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f020005;
        public static final int common_google_signin_btn_icon_dark_pressed=0x7f020006;
        public static final int common_google_signin_btn_icon_light=0x7f020007;
        public static final int common_google_signin_btn_icon_light_disabled=0x7f020008;
        public static final int common_google_signin_btn_icon_light_focused=0x7f020009;
        public static final int common_google_signin_btn_icon_light_normal=0x7f02000a;
        public static final int common_google_signin_btn_icon_light_pressed=0x7f02000b;
        public static final int common_google_signin_btn_text_dark=0x7f02000c;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f02000d;
        public static final int common_google_signin_btn_text_dark_focused=0x7f02000e;
        public static final int common_google_signin_btn_text_dark_normal=0x7f02000f;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f020010;
        public static final int common_google_signin_btn_text_light=0x7f020011;
        public static final int common_google_signin_btn_text_light_disabled=0x7f020012;
        public static final int common_google_signin_btn_text_light_focused=0x7f020013;
        public static final int common_google_signin_btn_text_light_normal=0x7f020014;
        public static final int common_google_signin_btn_text_light_pressed=0x7f020015;
        public static final int common_ic_googleplayservices=0x7f020016;
        public static final int common_plus_signin_btn_icon_dark=0x7f020017;
        public static final int common_plus_signin_btn_icon_dark_disabled=0x7f020018;
        public static final int common_plus_signin_btn_icon_dark_focused=0x7f020019;
        public static final int common_plus_signin_btn_icon_dark_normal=0x7f02001a;
        public static final int common_plus_signin_btn_icon_dark_pressed=0x7f02001b;
        public static final int common_plus_signin_btn_icon_light=0x7f02001c;
        public static final int common_plus_signin_btn_icon_light_disabled=0x7f02001d;
        public static final int common_plus_signin_btn_icon_light_focused=0x7f02001e;
        public static final int common_plus_signin_btn_icon_light_normal=0x7f02001f;
        public static final int common_plus_signin_btn_icon_light_pressed=0x7f020020;
        public static final int common_plus_signin_btn_text_dark=0x7f020021;
        public static final int common_plus_signin_btn_text_dark_disabled=0x7f020022;
        public static final int common_plus_signin_btn_text_dark_focused=0x7f020023;
        public static final int common_plus_signin_btn_text_dark_normal=0x7f020024;
        public static final int common_plus_signin_btn_text_dark_pressed=0x7f020025;
        public static final int common_plus_signin_btn_text_light=0x7f020026;
        public static final int common_plus_signin_btn_text_light_disabled=0x7f020027;
        public static final int common_plus_signin_btn_text_light_focused=0x7f020028;
        public static final int common_plus_signin_btn_text_light_normal=0x7f020029;
        public static final int common_plus_signin_btn_text_light_pressed=0x7f02002a;
        public static final int cm_icon_144=0x7f020000;
    }
    public static final class id {
        public static final int adjust_height=0x7f070001;
        public static final int adjust_width=0x7f070002;
        public static final int auto=0x7f070007;
        public static final int dark=0x7f070008;
        public static final int icon_only=0x7f070004;
        public static final int light=0x7f070009;
        public static final int none=0x7f070003;
        public static final int standard=0x7f070005;
        public static final int wide=0x7f070006;
        public static final int platform_com_bridatix_asp_util_bitmap_ImageWorker_tag=0x7f070000;
        public static final int dialog_frag_list=0x7f07000a;
        public static final int loading_layout=0x7f07000b;
        public static final int webViewPlaceholder=0x7f07000c;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f080000;
    }
    public static final class layout {
    	public static final int dialog_frag_list=0x7f030000;
    	public static final int oauth_webveiw=0x7f030001;
    }
    public static final class string {
        public static final int common_google_play_services_api_unavailable_text=0x7f040000;
        public static final int common_google_play_services_enable_button=0x7f040001;
        public static final int common_google_play_services_enable_text=0x7f040002;
        public static final int common_google_play_services_enable_title=0x7f040003;
        public static final int common_google_play_services_install_button=0x7f040004;
        public static final int common_google_play_services_install_text_phone=0x7f040005;
        public static final int common_google_play_services_install_text_tablet=0x7f040006;
        public static final int common_google_play_services_install_title=0x7f040007;
        public static final int common_google_play_services_invalid_account_text=0x7f040008;
        public static final int common_google_play_services_invalid_account_title=0x7f040009;
        public static final int common_google_play_services_network_error_text=0x7f04000a;
        public static final int common_google_play_services_network_error_title=0x7f04000b;
        public static final int common_google_play_services_notification_ticker=0x7f04000c;
        public static final int common_google_play_services_resolution_required_text=0x7f04000d;
        public static final int common_google_play_services_resolution_required_title=0x7f04000e;
        public static final int common_google_play_services_restricted_profile_text=0x7f04000f;
        public static final int common_google_play_services_restricted_profile_title=0x7f040010;
        public static final int common_google_play_services_sign_in_failed_text=0x7f040011;
        public static final int common_google_play_services_sign_in_failed_title=0x7f040012;
        public static final int common_google_play_services_unknown_issue=0x7f040013;
        public static final int common_google_play_services_unsupported_text=0x7f040014;
        public static final int common_google_play_services_unsupported_title=0x7f040015;
        public static final int common_google_play_services_update_button=0x7f040016;
        public static final int common_google_play_services_update_text=0x7f040017;
        public static final int common_google_play_services_update_title=0x7f040018;
        public static final int common_google_play_services_updating_text=0x7f040019;
        public static final int common_google_play_services_updating_title=0x7f04001a;
        public static final int common_google_play_services_wear_update_text=0x7f04001b;
        public static final int common_open_on_phone=0x7f04001c;
        public static final int common_popup_cancel=0x7f040027;
        public static final int common_popup_confirm=0x7f040028;
        public static final int common_popup_notification=0x7f040029;
        public static final int common_signin_button_text=0x7f04001d;
        public static final int common_signin_button_text_long=0x7f04001e;
        public static final int contacts_permission=0x7f04002a;
        public static final int failed_to_connect=0x7f04002b;
        public static final int home_no_network_connection=0x7f04002c;
        public static final int loading_account_info=0x7f04002d;
        public static final int no_item_to_delete=0x7f04002e;
        public static final int popup_no_network_at_all=0x7f04002f;
        public static final int runtime_permission_msg1=0x7f040030;
        public static final int select_account=0x7f040031;
        public static final int storage_permission=0x7f040032;
        public static final int title_no_network_at_all=0x7f040033;
        public static final int wait_cldb_toast_msg=0x7f040034;
        public static final int wait_samsunglink_db_toast_msg=0x7f040043;
        public static final int wifi_setting_is_off=0x7f040035;
        public static final int wifi_setting_is_off_title=0x7f040036;
        public static final int app_menu_settings=0x7f04001f;
        public static final int cloud_access_accounts=0x7f040020;
        public static final int cloud_access_remove=0x7f040021;
        public static final int cloud_access_settings_title=0x7f040022;
        public static final int cloud_access_wifi_only=0x7f040023;
        public static final int cloud_not_conncet_samsung_drive=0x7f040024;
        public static final int cloud_not_connect_galaxy_drive=0x7f040025;
        public static final int cloud_sign_in_msg=0x7f040026;
        public static final int cloud_access_remove_account=0x7f04003E;
        public static final int cloud_access_remove_warning=0x7f04003F;
        public static final int cloud_access_select_accounts=0x7f040040;
        public static final int cloud_access_enable_text=0x7f040037;
        public static final int cloud_access_sign_out_accont=0x7f040038;
        public static final int cloud_access_sign_out_warning=0x7f040039;
        public static final int drive_type_google_drive=0x7f04003b;
        public static final int cloud_sign_out=0x7f04003a;
        public static final int all=0x7f04003d;
        public static final int L_more_options=0x7f04003c;
        public static final int more_menu=0x7f040041;
        public static final int please_sign_in=0x7f040042;
        public static final int add_service_auto_upload=0x7f040044;
        public static final int app_name=0x7f040045;
        public static final int asp_thumbnail_prefetcher_service_description=0x7f040046;
        public static final int asp_thumbnail_prefetcher_service_label=0x7f040047;
        public static final int content_aggregator_service_description=0x7f040048;
        public static final int content_aggregator_service_label=0x7f040049;
        public static final int file_device_root=0x7f04004a;
        public static final int file_sdcard_root=0x7f04004b;
        public static final int setting_about_copyright=0x7f04004c;
        public static final int settings_my_device_name=0x7f04004d;
    }
   public static final class style {
        public static final int CloudAccess_Dialog_Default=0x7f090000;
        public static final int CloudAccess_Transparent_Fullscreen=0x7f090001;
        public static final int asp_progress_style=0x7f090002;
   }
   public static final class styleable {
       public static final int[] LoadingImageView={
        0x7f010000, 0x7f010001, 0x7f010002
       };
       public static final int[] SignInButton={
        0x7f010003, 0x7f010004, 0x7f010005
       };
       public static final int SignInButton_buttonSize=0;
       public static final int LoadingImageView_circleCrop=2;
       public static final int SignInButton_colorScheme=1;
       public static final int LoadingImageView_imageAspectRatio=1;
       public static final int LoadingImageView_imageAspectRatioAdjust=0;
       public static final int SignInButton_scopeUris=2;
   }
    public static final class dimen {
        public static final int winset_progress_circle_size = 0x7f060000;
    }
}
