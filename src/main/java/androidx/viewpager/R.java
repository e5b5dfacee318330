package androidx.viewpager;

public final class R {

    private R() {
    }

    public static final class attr {

        public static int alpha = 2130968623;
        public static int font = 2130968767;
        public static int fontProviderAuthority = 2130968769;
        public static int fontProviderCerts = 2130968770;
        public static int fontProviderFetchStrategy = 2130968772;
        public static int fontProviderFetchTimeout = 2130968773;
        public static int fontProviderPackage = 2130968774;
        public static int fontProviderQuery = 2130968775;
        public static int fontStyle = 2130968777;
        public static int fontVariationSettings = 2130968778;
        public static int fontWeight = 2130968779;
        public static int ttcIndex = 2130969003;

        private attr() {
        }
    }

    public static final class color {

        public static int notification_action_color_filter = 2131099790;
        public static int notification_icon_bg_color = 2131099791;
        public static int ripple_material_light = 2131099807;
        public static int secondary_text_default_material_light = 2131099809;

        private color() {
        }
    }

    public static final class dimen {

        public static int compat_button_inset_horizontal_material = 2131165286;
        public static int compat_button_inset_vertical_material = 2131165287;
        public static int compat_button_padding_horizontal_material = 2131165288;
        public static int compat_button_padding_vertical_material = 2131165289;
        public static int compat_control_corner_material = 2131165290;
        public static int compat_notification_large_icon_max_height = 2131165291;
        public static int compat_notification_large_icon_max_width = 2131165292;
        public static int notification_action_icon_size = 2131165311;
        public static int notification_action_text_size = 2131165312;
        public static int notification_big_circle_margin = 2131165313;
        public static int notification_content_margin_start = 2131165314;
        public static int notification_large_icon_height = 2131165315;
        public static int notification_large_icon_width = 2131165316;
        public static int notification_main_column_padding_top = 2131165317;
        public static int notification_media_narrow_margin = 2131165318;
        public static int notification_right_icon_size = 2131165319;
        public static int notification_right_side_padding_top = 2131165320;
        public static int notification_small_icon_background_padding = 2131165321;
        public static int notification_small_icon_size_as_large = 2131165322;
        public static int notification_subtext_size = 2131165323;
        public static int notification_top_pad = 2131165324;
        public static int notification_top_pad_large_text = 2131165325;

        private dimen() {
        }
    }

    public static final class drawable {

        public static int notification_action_background = 2131230885;
        public static int notification_bg = 2131230886;
        public static int notification_bg_low = 2131230887;
        public static int notification_bg_low_normal = 2131230888;
        public static int notification_bg_low_pressed = 2131230889;
        public static int notification_bg_normal = 2131230890;
        public static int notification_bg_normal_pressed = 2131230891;
        public static int notification_icon_background = 2131230892;
        public static int notification_template_icon_bg = 2131230894;
        public static int notification_template_icon_low_bg = 2131230895;
        public static int notification_tile_bg = 2131230896;
        public static int notify_panel_notification_icon_bg = 2131230897;

        private drawable() {
        }
    }

    public static final class id {

        public static int action_container = 2131361839;
        public static int action_divider = 2131361841;
        public static int action_image = 2131361842;
        public static int action_text = 2131361848;
        public static int actions = 2131361849;
        public static int async = 2131361861;
        public static int blocking = 2131361865;
        public static int chronometer = 2131361884;
        public static int forever = 2131361936;
        public static int icon = 2131361948;
        public static int icon_group = 2131361950;
        public static int info = 2131361954;
        public static int italic = 2131361956;
        public static int line1 = 2131361961;
        public static int line3 = 2131361962;
        public static int normal = 2131361981;
        public static int notification_background = 2131361982;
        public static int notification_main_column = 2131361983;
        public static int notification_main_column_container = 2131361984;
        public static int right_icon = 2131362006;
        public static int right_side = 2131362007;
        public static int tag_transition_group = 2131362061;
        public static int tag_unhandled_key_event_manager = 2131362062;
        public static int tag_unhandled_key_listeners = 2131362063;
        public static int text = 2131362065;
        public static int text2 = 2131362066;
        public static int time = 2131362069;
        public static int title = 2131362070;

        private id() {
        }
    }

    public static final class integer {

        public static int status_bar_notification_info_maxnum = 2131427335;

        private integer() {
        }
    }

    public static final class layout {

        public static int notification_action = 2131558451;
        public static int notification_action_tombstone = 2131558452;
        public static int notification_template_custom_big = 2131558459;
        public static int notification_template_icon_group = 2131558460;
        public static int notification_template_part_chronometer = 2131558464;
        public static int notification_template_part_time = 2131558465;

        private layout() {
        }
    }

    public static final class string {

        public static int status_bar_notification_info_overflow = 2131755197;

        private string() {
        }
    }

    public static final class style {

        public static int TextAppearance_Compat_Notification = 2131820836;
        public static int TextAppearance_Compat_Notification_Info = 2131820837;
        public static int TextAppearance_Compat_Notification_Line2 = 2131820839;
        public static int TextAppearance_Compat_Notification_Time = 2131820842;
        public static int TextAppearance_Compat_Notification_Title = 2131820844;
        public static int Widget_Compat_NotificationActionContainer = 2131820954;
        public static int Widget_Compat_NotificationActionText = 2131820955;

        private style() {
        }
    }

    public static final class styleable {

        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;

        public static int FontFamilyFont_android_font;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;

        public static int FontFamily_fontProviderAuthority;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;

        public static int GradientColorItem_android_color;
        public static int GradientColorItem_android_offset = 1;

        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;

        public static int[] ColorStateListItem = {
                16843173, 16843551, 16844359,
                2130968623, 2130968804
        };
        public static int[] FontFamily = {
                2130968769, 2130968770, 2130968771,
                2130968772, 2130968773, 2130968774,
                2130968775, 2130968776
        };
        public static int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 16844143, 16844144, 2130968767,
                2130968777, 2130968778, 2130968779, 2130969003
        };

        public static int[] GradientColor = {
                16843165, 16843166, 16843169, 16843170, 16843171,
                16843172, 16843265, 16843275, 16844048, 16844049,
                16844050, 16844051
        };

        public static int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }

}
