package com.zenmebex.liveness.zenmebex_flutter_plugin;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_back_arrow = 0x7f080090;
        public static int ic_close = 0x7f080097;
    }

    public static final class color {
        private color() {}

        public static int black = 0x7f060023;
        public static int blue = 0x7f060027;
        public static int green = 0x7f060074;
        public static int grayTextColor = 0x7f060070;
        public static int greenTextColor = 0x7f060075;
        public static int white = 0x7f0600b1;
        public static int ucrop_color_widget_background = 0x7f0600af;
        public static int bg_color = 0x7f060021;
        public static int blue_25 = 0x7f060028;
        public static int red = 0x7f06009d;
        public static int link = 0x7f060081;
        public static int colorPrimary = 0x7f060043;
        public static int colorSecondary = 0x7f060044;
        public static int colorOnPrimary = 0x7f060040;
        public static int colorOnSecondary = 0x7f060041;
        public static int colorOnBackground = 0x7f06003f;
        public static int colorOnSurface = 0x7f060042;
        public static int colorBackground = 0x7f06003d;
        public static int colorSurface = 0x7f060045;
        public static int colorErrorSurface = 0x7f06003e;
        public static int separator_color = 0x7f0600a4;
        public static int title_text_color = 0x7f0600ac;
        public static int body_text_color = 0x7f060029;
        public static int lightGray = 0x7f060080;
        public static int gray_1 = 0x7f060071;
        public static int gray_2 = 0x7f060072;
        public static int gray_6 = 0x7f060073;
        public static int blackTextColor = 0x7f060024;
        public static int gray = 0x7f06006f;
        public static int black_overlay = 0x7f060025;
        public static int disabled_button_text_color = 0x7f060067;
    }

    public static final class font {
        private font() {}

        public static int roboto_bold = 0x7f090009;
        public static int roboto_bold_italic = 0x7f09000a;
        public static int roboto_italic = 0x7f09000b;
        public static int roboto_medium = 0x7f09000c;
        public static int roboto_regular = 0x7f090011;
        public static int roboto_mono_bold = 0x7f09000d;
        public static int roboto_mono_bold_italic = 0x7f09000e;
        public static int roboto_mono_italic = 0x7f09000f;
        public static int roboto_mono_regular = 0x7f090010;
        public static int pt_sans_regular = 0x7f090004;
        public static int pt_sans_italic = 0x7f090003;
        public static int pt_sans_bold = 0x7f090001;
        public static int pt_sans_bold_italic = 0x7f090002;
        public static int pt_serif_regular = 0x7f090008;
        public static int pt_serif_italic = 0x7f090007;
        public static int pt_serif_bold = 0x7f090005;
        public static int pt_serif_bold_italic = 0x7f090006;
    }
}
