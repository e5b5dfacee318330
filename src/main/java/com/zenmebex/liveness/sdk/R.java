package com.zenmebex.liveness.sdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black;
        public static int center_hint_background_color;
        public static int color_surface;
        public static int flash_color;
        public static int gradient_primary_color;
        public static int gradient_secondary_color;
        public static int green;
        public static int icons_color;
        public static int outside_background_color;
        public static int oval_stroke_color;
        public static int primary_color;
        public static int red;
        public static int text_color;
        public static int version_text_color;
        public static int white;

        private color() {
        }


        static {
            white = 2131099825;
            red = 2131099805;
            green = 2131099764;
            black = 2131099683;
            primary_color = 2131099796;
            outside_background_color = 2131099793;
            version_text_color = 2131099824;
            icons_color = 2131099775;
            flash_color = 2131099754;
            gradient_primary_color = 2131099757;
            gradient_secondary_color = 2131099758;
            center_hint_background_color = 2131099708;
            oval_stroke_color = 2131099794;
            text_color = 2131099819;
            color_surface = 2131099718;
        }
    }

    public static final class drawable {
        public static int ic_default_close;
        public static int oz_default_logo;

        private drawable() {
        }


        static {
            oz_default_logo = 2131230898;
            ic_default_close = 2131230872;
        }
    }

    public static final class id {
        public static int centerHint;
        public static int clearButton;
        public static int frame_view;
        public static int ib_close;
        public static int ll_antiscam;
        public static int logText;
        public static int logo;
        public static int lottie_antiscam;
        public static int lottie_view;
        public static int preview;
        public static int previewX;
        public static int root;
        public static int scrollView;
        public static int status_bar;
        public static int toolbar;
        public static int tv_antiscam;
        public static int tv_title;
        public static int versionText;
        public static int viewLog;

        private id() {
        }


        static {
            root = 2131362008;
            frame_view = 2131361938;
            lottie_view = 2131361971;
            tv_antiscam = 2131362082;
            lottie_antiscam = 2131361969;
            ll_antiscam = 2131361965;
            ib_close = 2131361947;
            preview = 2131361995;
            centerHint = 2131361879;
            toolbar = 2131362073;
            status_bar = 2131362044;
            versionText = 2131362089;
            logText = 2131361967;
            scrollView = 2131362015;
            clearButton = 2131361885;
            viewLog = 2131362090;
            previewX = 2131361996;
            logo = 2131361968;
            tv_title = 2131362083;
        }
    }

    public static final class layout {
        public static int activity_action;
        public static int activity_log;

        private layout() {
        }


        static {
            activity_action = 2131558428;
            activity_log = 2131558429;
        }
    }

    public static final class raw {
        public static int accessories;
        public static int antiscam_flashing;
        public static int arrow_down;
        public static int arrow_left;
        public static int arrow_right;
        public static int arrow_up;
        public static int close_eye;
        public static int fade_down;
        public static int fade_left;
        public static int fade_right;
        public static int fade_up;
        public static int from_smile;
        public static int isrgrootx1;
        public static int light_off;
        public static int light_on;
        public static int open_eye;
        public static int open_eye_wide;
        public static int to_smile;
        public static int zoom_in;
        public static int zoom_out;

        private raw() {
        }


        static {
            accessories = 2131689472;
            antiscam_flashing = 2131689473;
            arrow_down = 2131689474;
            arrow_left = 2131689475;
            arrow_right = 2131689476;
            arrow_up = 2131689477;
            close_eye = 2131689478;
            fade_down = 2131689479;
            fade_left = 2131689480;
            fade_right = 2131689481;
            fade_up = 2131689482;
            to_smile = 2131689491;
            from_smile = 2131689485;
            open_eye = 2131689489;
            open_eye_wide = 2131689490;
            zoom_in = 2131689492;
            zoom_out = 2131689493;
            light_on = 2131689488;
            light_off = 2131689487;
            isrgrootx1 = 2131689486;
        }
    }

    public static final class string {
        public static int accessibility_action_hints_label;
        public static int accessibility_antiscam_hint_label;
        public static int accessibility_close_button_label;
        public static int accessibility_recording_screen_label;
        public static int action_blink_go;
        public static int action_head_down_go;
        public static int action_head_left_go;
        public static int action_head_right_go;
        public static int action_head_up_go;
        public static int action_hint_OK_intermediate;
        public static int action_hint_blink;
        public static int action_hint_blink_or_underexposed_face;
        public static int action_hint_blur;
        public static int action_hint_bright_background;
        public static int action_hint_dark_background;
        public static int action_hint_license_check_after_capture;
        public static int action_hint_low_confidence;
        public static int action_hint_mask_or_glasses;
        public static int action_hint_move_away;
        public static int action_hint_move_closer;
        public static int action_hint_no_face;
        public static int action_hint_no_face_and_dark;
        public static int action_hint_nonuniform_lighting;
        public static int action_hint_not_centered;
        public static int action_hint_not_central_x;
        public static int action_hint_not_central_y;
        public static int action_hint_not_frontal_down;
        public static int action_hint_not_frontal_left_right;
        public static int action_hint_not_frontal_up;
        public static int action_hint_object_on_face;
        public static int action_hint_object_or_blur;
        public static int action_hint_object_or_light_or_shadow_on_face;
        public static int action_hint_object_or_overexposed_face;
        public static int action_hint_object_or_underexposed_face;
        public static int action_hint_overexposed_face;
        public static int action_hint_overexposed_face_and_background;
        public static int action_hint_overexposed_face_and_dark_background;
        public static int action_hint_smile;
        public static int action_hint_smile_later;
        public static int action_hint_too_close;
        public static int action_hint_too_far;
        public static int action_hint_too_many_faces;
        public static int action_hint_underexposed_face;
        public static int action_repeat;
        public static int action_scan_go;
        public static int action_smile_go;
        public static int action_zoom_in_go;
        public static int action_zoom_out_go;
        public static int alert_dialog_fail_action_title;
        public static int camera_configuration_not_supported;
        public static int camera_error;
        public static int demo_folder_link_hint;
        public static int license_disables_liveness_error;
        public static int look_at_screen;
        public static int more_than_one_face;
        public static int network_upload_status_done;
        public static int network_upload_status_done_image;
        public static int network_upload_status_failed;
        public static int network_upload_status_failed_image;
        public static int network_upload_status_processing;
        public static int network_upload_status_processing_image;
        public static int no_front_camera_error;
        public static int no_internet;
        public static int no_main_camera_error;
        public static int number_of_attempts_exhausted;
        public static int oz_gp_unavailable_error;
        public static int preparing_timeout;
        public static int sdk_name;
        public static int unknown_error;

        private string() {
        }


        static {
            action_smile_go = 2131755080;
            action_blink_go = 2131755039;
            action_zoom_in_go = 2131755081;
            action_zoom_out_go = 2131755082;
            action_head_left_go = 2131755041;
            action_head_right_go = 2131755042;
            action_head_down_go = 2131755040;
            action_head_up_go = 2131755043;
            action_scan_go = 2131755079;
            action_repeat = 2131755078;
            accessibility_action_hints_label = 2131755035;
            accessibility_antiscam_hint_label = 2131755036;
            alert_dialog_fail_action_title = 2131755083;
            action_hint_too_many_faces = 2131755076;
            action_hint_mask_or_glasses = 2131755052;
            action_hint_no_face_and_dark = 2131755056;
            action_hint_move_away = 2131755053;
            action_hint_too_far = 2131755075;
            action_hint_underexposed_face = 2131755077;
            action_hint_move_closer = 2131755054;
            action_hint_object_on_face = 2131755064;
            action_hint_overexposed_face = 2131755069;
            action_hint_too_close = 2131755074;
            action_hint_not_centered = 2131755058;
            action_hint_not_frontal_up = 2131755063;
            action_hint_bright_background = 2131755048;
            action_hint_not_central_y = 2131755060;
            action_hint_low_confidence = 2131755051;
            action_hint_smile_later = 2131755073;
            action_hint_nonuniform_lighting = 2131755057;
            action_hint_dark_background = 2131755049;
            action_hint_overexposed_face_and_background = 2131755070;
            action_hint_blink = 2131755045;
            action_hint_smile = 2131755072;
            action_hint_blur = 2131755047;
            action_hint_object_or_underexposed_face = 2131755068;
            action_hint_OK_intermediate = 2131755044;
            action_hint_no_face = 2131755055;
            action_hint_object_or_overexposed_face = 2131755067;
            action_hint_object_or_light_or_shadow_on_face = 2131755066;
            action_hint_not_central_x = 2131755059;
            action_hint_overexposed_face_and_dark_background = 2131755071;
            action_hint_blink_or_underexposed_face = 2131755046;
            action_hint_not_frontal_left_right = 2131755062;
            action_hint_object_or_blur = 2131755065;
            action_hint_not_frontal_down = 2131755061;
            action_hint_license_check_after_capture = 2131755050;
            camera_error = 2131755093;
            no_internet = 2131755187;
            oz_gp_unavailable_error = 2131755191;
            accessibility_close_button_label = 2131755037;
            demo_folder_link_hint = 2131755146;
            number_of_attempts_exhausted = 2131755190;
            look_at_screen = 2131755177;
            sdk_name = 2131755195;
            network_upload_status_failed = 2131755182;
            network_upload_status_processing_image = 2131755185;
            camera_configuration_not_supported = 2131755092;
            no_main_camera_error = 2131755188;
            network_upload_status_done = 2131755180;
            network_upload_status_processing = 2131755184;
            preparing_timeout = 2131755193;
            network_upload_status_failed_image = 2131755183;
            network_upload_status_done_image = 2131755181;
            more_than_one_face = 2131755179;
            accessibility_recording_screen_label = 2131755038;
            no_front_camera_error = 2131755186;
            unknown_error = 2131755199;
            license_disables_liveness_error = 2131755176;
        }
    }

    public static final class style {
        public static int Sdk_Main_Theme;
        public static int Sdk_Text_Primary;
        public static int Sdk_Text_Version;

        private style() {
        }


        static {
            Sdk_Text_Version = 2131820787;
            Sdk_Text_Primary = 2131820786;
            Sdk_Main_Theme = 2131820785;
        }
    }
}
