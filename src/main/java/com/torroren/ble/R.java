package com.torroren.ble;

/**
 * Wrapper class for application resources
 */
public final class R {

    /**
     * Array (resource type) identifiers
     */
    public static final class array {
        public static int spinner_array = 2130903040;

        private array() {}
    }

    /**
     * Color (resource type) identifiers
     */
    public static final class color {
        public static int black = 2131099681;
        public static int normal = 2131100386;
        public static int properties = 2131100397;
        public static int white = 2131100420;

        private color() {}
    }

    /**
     * Drawable (resource type) identifiers
     */
    public static final class drawable {
        public static int back_img = 2131230842;
        public static int clear_text_icon = 2131230853;
        public static int down_icon = 2131230859;
        public static int download_icon = 2131230860;
        public static int ic_launcher_background = 2131230865;
        public static int ic_launcher_foreground = 2131230866;
        public static int left_icon = 2131230875;
        public static int notify_checked_icon = 2131230948;
        public static int notify_icon = 2131230949;
        public static int send_btn_bg = 2131230968;
        public static int upload_checked_icon = 2131230990;
        public static int upload_icon = 2131230991;

        private drawable() {}
    }

    /**
     * Id (resource type) identifiers
     */
    public static final class id {
        public static int arrow_img = 2131296337;
        public static int back_img = 2131296344;
        public static int character_rv = 2131296385;
        public static int check_box = 2131296386;
        public static int checkbox_scroll = 2131296388;
        public static int clear_img = 2131296392;
        public static int data_et = 2131296418;
        public static int delay_et = 2131296424;
        public static int download_img = 2131296441;
        public static int mac_tv = 2131296536;
        public static int main_spinner = 2131296537;
        public static int materialTextView = 2131296542;
        public static int mtu_tv = 2131296598;
        public static int name_tv = 2131296600;
        public static int notify_img = 2131296619;
        public static int properties_tv_inner = 2131296648;
        public static int recycler_view = 2131296652;
        public static int scrollview = 2131296670;
        public static int search_btn = 2131296674;
        public static int send_btn = 2131296699;
        public static int service_name_tv = 2131296700;
        public static int service_name_tv_inner = 2131296701;
        public static int service_uuid_tv = 2131296702;
        public static int service_uuid_tv_inner = 2131296703;
        public static int signal_tv = 2131296710;
        public static int spinner = 2131296724;
        public static int tablayout = 2131296747;
        public static int textView2 = 2131296768;
        public static int tv = 2131296808;
        public static int upload_img = 2131296831;
        public static int uuid_rv = 2131296833;
        public static int view = 2131296835;
        public static int viewpager = 2131296842;

        private id() {}
    }

    /**
     * Layout (resource type) identifiers
     */
    public static final class layout {
        public static int activity_main = 2131492892;
        public static int activity_scan = 2131492893;
        public static int fragment_log = 2131492910;
        public static int fragment_service = 2131492911;
        public static int item_device = 2131492912;
        public static int item_uuid = 2131492915;
        public static int item_uuid_inner = 2131492916;

        private layout() {}
    }

    /**
     * Mipmap (resource type) identifiers
     */
    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
        public static int launcher = 2131623946;

        private mipmap() {}
    }

    /**
     * String (resource type) identifiers
     */
    public static final class string {
        public static int app_name = 2131820572;
        public static int hello_blank_fragment = 2131820589;

        private string() {}
    }

    /**
     * Style (resource type) identifiers
     */
    public static final class style {
        public static int Base_Theme_BleTool = 2131886168;
        public static int Theme_BleTool = 2131886638;

        private style() {}
    }

    /**
     * XML (resource type) identifiers
     */
    public static final class xml {
        public static int backup_rules = 2132017153;
        public static int data_extraction_rules = 2132017154;

        private xml() {}
    }

	private R() {}
}
