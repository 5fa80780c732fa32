package com.daldevel.colorreference.preview;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher = 0x7f07005d;

        private drawable() {}
    }

    public static final class font {
        public static int pretendard_regular = 0x7f080000;
        public static int pretendard_semibold = 0x7f080001;

        private font() {}
    }

    public static final class string {
        public static int add_sample = 0x7f0d001b;
        public static int all = 0x7f0d001c;
        public static int analogous = 0x7f0d001d;
        public static int announcement = 0x7f0d0021;
        public static int app_name = 0x7f0d0022;
        public static int apply = 0x7f0d0023;
        public static int approximate_munsell = 0x7f0d0024;
        public static int architecture = 0x7f0d0025;
        public static int await_source = 0x7f0d0026;
        public static int brightness = 0x7f0d0027;
        public static int camera = 0x7f0d002f;
        public static int camera_denied = 0x7f0d0030;
        public static int camera_short = 0x7f0d0031;
        public static int camera_wait = 0x7f0d0032;
        public static int close = 0x7f0d0033;
        public static int cmyk_note = 0x7f0d0036;
        public static int color_analysis = 0x7f0d0037;
        public static int compare = 0x7f0d0038;
        public static int complementary = 0x7f0d0039;
        public static int continue_label = 0x7f0d003a;
        public static int copied = 0x7f0d003b;
        public static int copy = 0x7f0d003c;
        public static int copy_short = 0x7f0d003d;
        public static int curated = 0x7f0d003e;
        public static int dark = 0x7f0d003f;
        public static int delete = 0x7f0d0042;
        public static int discover = 0x7f0d0043;
        public static int empty_library = 0x7f0d0045;
        public static int enter_color = 0x7f0d0046;
        public static int error = 0x7f0d0047;
        public static int export_png = 0x7f0d0048;
        public static int fashion = 0x7f0d0049;
        public static int favorite = 0x7f0d004a;
        public static int feed = 0x7f0d004b;
        public static int fine_tune = 0x7f0d004c;
        public static int format = 0x7f0d004d;
        public static int freeze_frame = 0x7f0d004e;
        public static int furniture = 0x7f0d004f;
        public static int graphic = 0x7f0d0050;
        public static int harmony = 0x7f0d0051;
        public static int hsv_range = 0x7f0d0052;
        public static int hue_less = 0x7f0d0053;
        public static int hue_more = 0x7f0d0054;
        public static int interior = 0x7f0d0057;
        public static int invalid = 0x7f0d0058;
        public static int lab_note = 0x7f0d0059;
        public static int language = 0x7f0d005a;
        public static int last_update = 0x7f0d005b;
        public static int latest = 0x7f0d005c;
        public static int library = 0x7f0d005d;
        public static int licenses = 0x7f0d005e;
        public static int lifestyle = 0x7f0d005f;
        public static int light = 0x7f0d0060;
        public static int monochromatic = 0x7f0d00a3;
        public static int month_color = 0x7f0d00a4;
        public static int munsell_note = 0x7f0d00a5;
        public static int nearby = 0x7f0d00a7;
        public static int never = 0x7f0d00a8;
        public static int news_empty = 0x7f0d00a9;
        public static int news_subtitle = 0x7f0d00aa;
        public static int news_title = 0x7f0d00ab;
        public static int news_wait = 0x7f0d00ac;
        public static int not_connected = 0x7f0d00ad;
        public static int official = 0x7f0d00af;
        public static int offline = 0x7f0d00b0;
        public static int open_story = 0x7f0d00b1;
        public static int original = 0x7f0d00b2;
        public static int palette = 0x7f0d00b3;
        public static int photo = 0x7f0d00b4;
        public static int photo_short = 0x7f0d00b5;
        public static int pick = 0x7f0d00b6;
        public static int pick_hint = 0x7f0d00b7;
        public static int pick_target = 0x7f0d00b8;
        public static int privacy = 0x7f0d00b9;
        public static int product = 0x7f0d00ba;
        public static int reference = 0x7f0d00bd;
        public static int refresh = 0x7f0d00be;
        public static int samples = 0x7f0d00bf;
        public static int saturation = 0x7f0d00c0;
        public static int save = 0x7f0d00c1;
        public static int save_samples = 0x7f0d00c2;
        public static int saved = 0x7f0d00c3;
        public static int saved_articles = 0x7f0d00c4;
        public static int search = 0x7f0d00c5;
        public static int selected = 0x7f0d00c7;
        public static int settings = 0x7f0d00c8;
        public static int share = 0x7f0d00c9;
        public static int source_note = 0x7f0d00cb;
        public static int split = 0x7f0d00cc;
        public static int syncing = 0x7f0d00d2;
        public static int system = 0x7f0d00d3;
        public static int tetradic = 0x7f0d00d6;
        public static int theme = 0x7f0d00d7;
        public static int tones = 0x7f0d00d8;
        public static int triadic = 0x7f0d00db;
        public static int welcome = 0x7f0d00dc;
        public static int wheel_access = 0x7f0d00dd;
        public static int wheel_hint = 0x7f0d00de;
        public static int wheel_title = 0x7f0d00df;
        public static int year_color = 0x7f0d00e0;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f0e0005;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f100000;
        public static int locales_config = 0x7f100001;

        private xml() {}
    }
}
