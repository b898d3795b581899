package com.example.bjhtpaysdk;

public final class R {
    public static final class anim {
        public static final int htpay_slide_in_from_left = 2130968601;
        public static final int htpay_slide_in_from_right = 2130968602;
        public static final int htpay_slide_in_from_top = 2130968603;
        public static final int htpay_slide_out_to_left = 2130968604;
        public static final int htpay_slide_out_to_right = 2130968605;
        public static final int htpay_slide_out_to_top = 2130968606;
    }
    public static final class bool {
        public static final int isLayoutLand = 2131296259;
    }
    public static final class color {
        public static final int dialog_pay_content = 2131558453;
        public static final int htpay_cancel_color_selector = 2131558528;
        public static final int htpay_titlebar_bg = 2131558466;
        public static final int pay_failed = 2131558482;
        public static final int pay_success = 2131558483;
        public static final int tips_default = 2131558504;
        public static final int transparent_half = 2131558514;
        public static final int warning = 2131558520;
    }
    public static final class dimen {
        public static final int htpay_activity_margin = 2131165192;
        public static final int htpay_body_margin = 2131165193;
        public static final int htpay_content_margin = 2131165194;
        public static final int htpay_continue_height = 2131165195;
        public static final int htpay_continue_width = 2131165196;
        public static final int htpay_dialog_margin = 2131165197;
        public static final int htpay_dialog_qrcode_width = 2131165252;
        public static final int htpay_edittext_height = 2131165198;
        public static final int htpay_qrcode_height = 2131165253;
        public static final int htpay_qrcode_width = 2131165254;
        public static final int htpay_titlebar_height = 2131165255;
        public static final int htpay_titlebar_image = 2131165256;
        public static final int htpay_titlebar_text = 2131165257;
    }
    public static final class drawable {
        public static final int htpay_bg_dialog = 2130837747;
        public static final int htpay_bg_help_roundrect_bottom = 2130837748;
        public static final int htpay_bg_help_roundrect_bottom_lightgray = 2130837749;
        public static final int htpay_bg_item_bottom = 2130837750;
        public static final int htpay_bg_item_bottom_pressed = 2130837751;
        public static final int htpay_bg_item_bottom_selector = 2130837752;
        public static final int htpay_bg_item_middle = 2130837753;
        public static final int htpay_bg_item_middle_pressed = 2130837754;
        public static final int htpay_bg_item_middle_selector = 2130837755;
        public static final int htpay_bg_item_single = 2130837756;
        public static final int htpay_bg_item_single_pressed = 2130837757;
        public static final int htpay_bg_item_single_selector = 2130837758;
        public static final int htpay_bg_item_top = 2130837759;
        public static final int htpay_bg_item_top_pressed = 2130837760;
        public static final int htpay_bg_item_top_selector = 2130837761;
        public static final int htpay_bg_main_option1 = 2130837762;
        public static final int htpay_bg_main_option2 = 2130837763;
        public static final int htpay_bg_roundrect_border_white = 2130837764;
        public static final int htpay_btn_gray_normal = 2130837765;
        public static final int htpay_btn_gray_pressed = 2130837766;
        public static final int htpay_btn_gray_selector = 2130837767;
        public static final int htpay_btn_pay_normal = 2130837768;
        public static final int htpay_btn_pay_pressed = 2130837769;
        public static final int htpay_btn_pay_selector = 2130837770;
        public static final int htpay_dialog_cut_line = 2130837771;
        public static final int htpay_dialog_title = 2130837772;
        public static final int htpay_dialog_title_gradation = 2130837773;
        public static final int htpay_ic_lock = 2130837774;
        public static final int htpay_ic_mobile = 2130837775;
        public static final int htpay_ic_tips_white = 2130837776;
        public static final int htpay_ic_warning = 2130837777;
        public static final int htpay_img_loading = 2130837778;
        public static final int htpay_logo_alipay = 2130837779;
        public static final int htpay_logo_bdwallet = 2130837780;
        public static final int htpay_logo_cft = 2130837781;
        public static final int htpay_logo_chinadianxin = 2130837782;
        public static final int htpay_logo_chinamobile = 2130837783;
        public static final int htpay_logo_chinaunicom = 2130837784;
        public static final int htpay_logo_jdpay = 2130837785;
        public static final int htpay_logo_online = 2130837786;
        public static final int htpay_logo_wxpay = 2130837787;
        public static final int htpay_logo_yinlian = 2130837788;
        public static final int htpay_logo_youfu = 2130837789;
        public static final int htpay_paytype_arrow = 2130837790;
        public static final int htpay_titlebar_back = 2130837791;
        public static final int htpay_titlebar_back_pressed = 2130837792;
        public static final int htpay_titlebar_back_selector = 2130837793;
    }
    public static final class id {
        public static final int cloading = 2131624363;
        public static final int dialog_content_layout = 2131624356;
        public static final int dialog_loading_image = 2131624372;
        public static final int dialog_loading_text = 2131624373;
        public static final int ibtn_titlebar_back = 2131624345;
        public static final int img_qr = 2131624362;
        public static final int item_pay_type_layout = 2131624370;
        public static final int iv_item_paylogo = 2131624371;
        public static final int ll_main_option_local = 2131624344;
        public static final int ll_main_option_qrcode = 2131624343;
        public static final int ll_mobile_key = 2131624349;
        public static final int pay_back_cancel = 2131624353;
        public static final int pay_back_enter = 2131624352;
        public static final int pay_continue_layout = 2131624347;
        public static final int pay_get_mobile_key = 2131624351;
        public static final int pay_help_icon = 2131624369;
        public static final int pay_help_layout = 2131624358;
        public static final int pay_help_text = 2131624359;
        public static final int pay_mobile = 2131624348;
        public static final int pay_mobile_key = 2131624350;
        public static final int pay_prop_name = 2131624360;
        public static final int pay_prop_price = 2131624361;
        public static final int pay_tips = 2131624357;
        public static final int pay_type_gridview = 2131624355;
        public static final int pay_type_listview = 2131624354;
        public static final int tv_dialog_message = 2131624367;
        public static final int tv_dialog_title = 2131624366;
        public static final int tv_dialog_titlebar_text = 2131624368;
        public static final int tv_order_tips = 2131624365;
        public static final int tv_qr_tips = 2131624364;
        public static final int tv_titlebar_text = 2131624346;
        public static final int webView = 2131624374;
    }
    public static final class layout {
        public static final int htpay_activity_main = 2130903157;
        public static final int htpay_activity_titlebar = 2130903158;
        public static final int htpay_content_continue_pay = 2130903159;
        public static final int htpay_content_continue_pay_land = 2130903160;
        public static final int htpay_content_paytype_list = 2130903161;
        public static final int htpay_content_paytype_list_land = 2130903162;
        public static final int htpay_dialog_pay = 2130903163;
        public static final int htpay_dialog_pay_help = 2130903164;
        public static final int htpay_dialog_pay_title = 2130903165;
        public static final int htpay_dialog_qrcode = 2130903166;
        public static final int htpay_dialog_tips = 2130903167;
        public static final int htpay_dialog_titlebar = 2130903168;
        public static final int htpay_item_pay_type = 2130903169;
        public static final int htpay_item_pay_type_land = 2130903170;
        public static final int htpay_view_loading_layout = 2130903171;
        public static final int htpay_webpay = 2130903172;
    }
    public static final class string {
        public static final int app_name = 2131230753;
        public static final int china_mobile = 2131230773;
        public static final int china_telecom = 2131230774;
        public static final int china_unicom = 2131230775;
        public static final int select_paytype = 2131231023;
    }
    public static final class style {
        public static final int AlertDialog = 2131361858;
    }
}
