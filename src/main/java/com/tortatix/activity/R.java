package com.tortatix.activity;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int wp_act_net_error_tip = 0x7f0500b2;
        public static final int wp_act_net_progress_bar = 0x7f0500b3;
        private color() {}
    }

    public static final class drawable {
        public static final int wp_act_nav_back = 0x7f070126;
        public static final int wp_act_nav_close = 0x7f070127;
        public static final int wp_act_nav_front = 0x7f070128;
        public static final int wp_act_nav_open = 0x7f070129;
        public static final int wp_act_nav_refresh = 0x7f07012a;
        public static final int wp_act_net_error = 0x7f07012b;
        public static final int wp_act_net_error_retry = 0x7f07012c;
        private drawable() {}

    }

    public static final class string {
        public static final int wp_act_dfga_not_impl = 0x7f0d0122;
        public static final int wp_act_domain_invalid = 0x7f0d0123;
        public static final int wp_act_error_app_not_implement = 0x7f0d0124;
        public static final int wp_act_error_cancel = 0x7f0d0125;
        public static final int wp_act_error_function_not_exist = 0x7f0d0126;
        public static final int wp_act_error_net = 0x7f0d0127;
        public static final int wp_act_error_no_permission = 0x7f0d0128;
        public static final int wp_act_error_param = 0x7f0d0129;
        public static final int wp_act_img_js_failed = 0x7f0d012a;
        public static final int wp_act_img_js_success = 0x7f0d012b;
        public static final int wp_act_img_select = 0x7f0d012c;
        public static final int wp_act_net_error = 0x7f0d012d;
        public static final int wp_act_net_error_close = 0x7f0d012e;
        public static final int wp_act_net_error_retry = 0x7f0d012f;
        public static final int wp_act_net_error_tip = 0x7f0d0130;
        public static final int wp_act_security_domain_tip = 0x7f0d0131;
        public static final int wp_act_tip_open_camera = 0x7f0d0132;
        public static final int wp_act_tip_open_camera_and_storage_permission = 0x7f0d0133;
        public static final int wp_act_tip_open_camera_permission = 0x7f0d0134;
        public static final int wp_act_tip_read_external_storage = 0x7f0d0135;
        public static final int wp_act_tip_read_write_storage = 0x7f0d0136;
        public static final int wp_act_tip_retry_permission = 0x7f0d0137;
        public static final int wp_act_tip_write_external_storage = 0x7f0d0138;
        public static final int wp_act_web_first_page = 0x7f0d0139;
        public static final int wp_act_web_last_page = 0x7f0d013a;
        public static final int wp_log_start_success = 0x7f0d013b;
        private string() {}
    }
}
