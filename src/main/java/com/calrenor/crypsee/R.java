package com.calrenor.crypsee;

public final class R {

    private R() {
    }

    public static final class color {

        public static int ic_launcher_background_black_friday = 2131099769;
        public static int ic_launcher_background_default = 2131099770;
        public static int ic_launcher_background_independence_day = 2131099771;
        public static int ic_launcher_background_new_year = 2131099772;
        public static int ic_launcher_background_valentine_day = 2131099773;
        public static int ic_launcher_background_womens_day = 2131099774;

        private color() {
        }
    }

    public static final class drawable {

        public static int ic_notification = 2131230873;
        public static int im_splash = 2131230874;
        public static int launch_background = 2131230875;

        private drawable() {
        }
    }

    public static final class mipmap {

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_black_friday = 2131623937;
        public static int ic_launcher_black_friday_foreground = 2131623938;
        public static int ic_launcher_black_friday_round = 2131623939;
        public static int ic_launcher_foreground = 2131623940;
        public static int ic_launcher_independence_day = 2131623941;
        public static int ic_launcher_independence_day_foreground = 2131623942;
        public static int ic_launcher_independence_day_round = 2131623943;
        public static int ic_launcher_new_year = 2131623944;
        public static int ic_launcher_new_year_foreground = 2131623945;
        public static int ic_launcher_new_year_round = 2131623946;
        public static int ic_launcher_round = 2131623947;
        public static int ic_launcher_valentine_day = 2131623948;
        public static int ic_launcher_valentine_day_foreground = 2131623949;
        public static int ic_launcher_valentine_day_round = 2131623950;
        public static int ic_launcher_womens_day = 2131623951;
        public static int ic_launcher_womens_day_foreground = 2131623952;
        public static int ic_launcher_womens_day_round = 2131623953;

        private mipmap() {
        }
    }

    public static final class string {

        public static int com_google_firebase_crashlytics_mapping_file_id = 2131755094;
        public static int default_web_client_id = 2131755145;
        public static int gcm_defaultSenderId = 2131755168;
        public static int google_api_key = 2131755172;
        public static int google_app_id = 2131755173;
        public static int google_crash_reporting_api_key = 2131755174;
        public static int google_storage_bucket = 2131755175;
        public static int project_id = 2131755194;

        private string() {
        }
    }

    public static final class style {

        public static int LaunchTheme = 2131820711;
        public static int NormalTheme = 2131820726;

        private style() {
        }
    }

}
