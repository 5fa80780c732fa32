package androidx.viewpager;

public final class R {
    private R() {}

    public static final class attr {
        /**  Alpha factor to apply to the color. 
         <p>May be a floating point value, such as "<code>1.2</code>".
         */
        public static int alpha = 0x7f03002b;
        public static int font = 0x7f03008e;
        /**  The authority of the Font Provider to be used for the request. 
         */
        public static int fontProviderAuthority = 0x7f030090;
        /**  The sets of hashes for the font provider to group providers by. 
         */
        public static int fontProviderCerts = 0x7f030091;
        /**  The strategy to be used for fetching the font. 
         */
        public static int fontProviderFetchStrategy = 0x7f030093;
        /**  The length of time in milliseconds to wait for the font to be fetched. 
         */
        public static int fontProviderFetchTimeout = 0x7f030094;
        /**  The android package of the provider to be used for the request. 
         */
        public static int fontProviderPackage = 0x7f030095;
        /**  The query to be sent over to the provider. 
         */
        public static int fontProviderQuery = 0x7f030096;
        public static int fontStyle = 0x7f030098;
        public static int fontVariationSettings = 0x7f030099;
        public static int fontWeight = 0x7f03009a;
        public static int ttcIndex = 0x7f030135;

        private attr() {}
    }

    public static final class color {
        public static int notification_action_color_filter = 0x7f050041;
        public static int notification_icon_bg_color = 0x7f050042;
        public static int ripple_material_light = 0x7f05004c;
        public static int secondary_text_default_material_light = 0x7f05004e;

        private color() {}
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 0x7f060051;
        public static int compat_button_inset_vertical_material = 0x7f060052;
        public static int compat_button_padding_horizontal_material = 0x7f060053;
        public static int compat_button_padding_vertical_material = 0x7f060054;
        public static int compat_control_corner_material = 0x7f060055;
        public static int compat_notification_large_icon_max_height = 0x7f060056;
        public static int compat_notification_large_icon_max_width = 0x7f060057;
        public static int notification_action_icon_size = 0x7f060061;
        public static int notification_action_text_size = 0x7f060062;
        public static int notification_big_circle_margin = 0x7f060063;
        public static int notification_content_margin_start = 0x7f060064;
        public static int notification_large_icon_height = 0x7f060065;
        public static int notification_large_icon_width = 0x7f060066;
        public static int notification_main_column_padding_top = 0x7f060067;
        public static int notification_media_narrow_margin = 0x7f060068;
        public static int notification_right_icon_size = 0x7f060069;
        public static int notification_right_side_padding_top = 0x7f06006a;
        public static int notification_small_icon_background_padding = 0x7f06006b;
        public static int notification_small_icon_size_as_large = 0x7f06006c;
        public static int notification_subtext_size = 0x7f06006d;
        public static int notification_top_pad = 0x7f06006e;
        public static int notification_top_pad_large_text = 0x7f06006f;

        private dimen() {}
    }

    public static final class drawable {
        public static int notification_action_background = 0x7f07005e;
        public static int notification_bg = 0x7f07005f;
        public static int notification_bg_low = 0x7f070060;
        public static int notification_bg_low_normal = 0x7f070061;
        public static int notification_bg_low_pressed = 0x7f070062;
        public static int notification_bg_normal = 0x7f070063;
        public static int notification_bg_normal_pressed = 0x7f070064;
        public static int notification_icon_background = 0x7f070065;
        public static int notification_template_icon_bg = 0x7f070067;
        public static int notification_template_icon_low_bg = 0x7f070068;
        public static int notification_tile_bg = 0x7f070069;
        public static int notify_panel_notification_icon_bg = 0x7f07006a;

        private drawable() {}
    }

    public static final class id {
        public static int action_container = 0x7f09002e;
        public static int action_divider = 0x7f090030;
        public static int action_image = 0x7f090031;
        public static int action_text = 0x7f090037;
        public static int actions = 0x7f090038;
        public static int async = 0x7f090042;
        public static int blocking = 0x7f090045;
        public static int chronometer = 0x7f09004c;
        public static int forever = 0x7f090067;
        public static int icon = 0x7f090071;
        public static int icon_group = 0x7f090072;
        public static int info = 0x7f090075;
        public static int italic = 0x7f090078;
        public static int line1 = 0x7f09007a;
        public static int line3 = 0x7f09007b;
        public static int normal = 0x7f090085;
        public static int notification_background = 0x7f090086;
        public static int notification_main_column = 0x7f090087;
        public static int notification_main_column_container = 0x7f090088;
        public static int right_icon = 0x7f090093;
        public static int right_side = 0x7f090094;
        public static int tag_transition_group = 0x7f0900c0;
        public static int tag_unhandled_key_event_manager = 0x7f0900c1;
        public static int tag_unhandled_key_listeners = 0x7f0900c2;
        public static int text = 0x7f0900c4;
        public static int text2 = 0x7f0900c5;
        public static int time = 0x7f0900c8;
        public static int title = 0x7f0900c9;

        private id() {}
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 0x7f0a0005;

        private integer() {}
    }

    public static final class layout {
        public static int notification_action = 0x7f0c001f;
        public static int notification_action_tombstone = 0x7f0c0020;
        public static int notification_template_custom_big = 0x7f0c0021;
        public static int notification_template_icon_group = 0x7f0c0022;
        public static int notification_template_part_chronometer = 0x7f0c0023;
        public static int notification_template_part_time = 0x7f0c0024;

        private layout() {}
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 0x7f0d00d0;

        private string() {}
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 0x7f0e00f1;
        public static int TextAppearance_Compat_Notification_Info = 0x7f0e00f2;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f0e00f3;
        public static int TextAppearance_Compat_Notification_Time = 0x7f0e00f4;
        public static int TextAppearance_Compat_Notification_Title = 0x7f0e00f5;
        public static int Widget_Compat_NotificationActionContainer = 0x7f0e0161;
        public static int Widget_Compat_NotificationActionText = 0x7f0e0162;

        private style() {}
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        /**  Lstar value from CIELab color space. 
         */
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        /**  Name of a font resource file to load. 
         */
        public static int FontFamilyFont_android_font = 0;
        /**  The italic setting for the font. 
         */
        public static int FontFamilyFont_android_fontStyle = 2;
        /**  The variation settings to be applied to the font. 
         */
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        /**  The weight of the font in the range 0-1000, 400 for normal and 700 for bold. 
         */
        public static int FontFamilyFont_android_fontWeight = 1;
        /**  The index of the font in the tcc font file. 
         */
        public static int FontFamilyFont_android_ttcIndex = 3;
        /**  Name of the font resource file to load. 
         */
        public static int FontFamilyFont_font = 5;
        /**  The style of the font, normal (0) or italic (1). 
         */
        public static int FontFamilyFont_fontStyle = 6;
        /**  The variation settings to be applied to the font. 
         */
        public static int FontFamilyFont_fontVariationSettings = 7;
        /**  The weight of the font in the range [1, 1000]. 
         */
        public static int FontFamilyFont_fontWeight = 8;
        /**  The index of the font in the tcc font file. 
         */
        public static int FontFamilyFont_ttcIndex = 9;
        /**  The authority of the Font Provider to be used for the request. 
         */
        public static int FontFamily_fontProviderAuthority = 0;
        /**  The sets of hashes for the font provider to group providers by. 
         */
        public static int FontFamily_fontProviderCerts = 1;
        /**  The fallback strategy to be used in case of an inconsistency between downloadable fonts and bundled fonts in the system. 
         */
        public static int FontFamily_fontProviderFallbackQuery = 2;
        /**  The strategy to be used for fetching the font. 
         */
        public static int FontFamily_fontProviderFetchStrategy = 3;
        /**  The length of time in milliseconds to wait for the font to be fetched. 
         */
        public static int FontFamily_fontProviderFetchTimeout = 4;
        /**  The android package of the provider to be used for the request. 
         */
        public static int FontFamily_fontProviderPackage = 5;
        /**  The query to be sent over to the provider. 
         */
        public static int FontFamily_fontProviderQuery = 6;
        /**  System font family name used to override the font family in fallback strategy. 
         */
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        /**  The color of this gradient item at this point in its offset. 
         */
        public static int GradientColorItem_android_color = 0;
        /**  Fraction along the gradient line at which to place <code>color</code>; must be a single float value between 0 and 1. 
         */
        public static int GradientColorItem_android_offset = 1;
        /**  Optional color for the center of a radial gradient. 
         */
        public static int GradientColor_android_centerColor = 7;
        /**  X coordinate of the center of a linear or radial gradient, expressed as a fraction of the distance across the object; must be a floating point value, such as <code>"1.2"</code> 
         */
        public static int GradientColor_android_centerX = 3;
        /**  Y coordinate of the center of a linear or radial gradient, expressed as a fraction of the distance across the object; must be a floating point value, such as <code>"1.2"</code> 
         */
        public static int GradientColor_android_centerY = 4;
        /**  Color to use at the end of a linear or radial gradient 
         */
        public static int GradientColor_android_endColor = 1;
        /**  X coordinate of the end point origin of a linear gradient, expressed as a fraction of the distance across the object; must be a floating point value, such as <code>"1.2"</code> 
         */
        public static int GradientColor_android_endX = 10;
        /**  Y coordinate of the end point origin of a linear gradient, expressed as a fraction of the distance across the object; must be a floating point value, such as <code>"1.2"</code> 
         */
        public static int GradientColor_android_endY = 11;
        /**  Radius of the gradient, expressed as a fraction of the distance across the object; must be a floating point value, such as <code>"1.2"</code> 
         */
        public static int GradientColor_android_gradientRadius = 5;
        /**  Color to use at the start of a linear or radial gradient 
         */
        public static int GradientColor_android_startColor = 0;
        /**  X coordinate of the start point origin of a linear gradient, expressed as a fraction of the distance across the object; must be a floating point value, such as <code>"1.2"</code> 
         */
        public static int GradientColor_android_startX = 8;
        /**  Y coordinate of the start point origin of a linear gradient, expressed as a fraction of the distance across the object; must be a floating point value, such as <code>"1.2"</code> 
         */
        public static int GradientColor_android_startY = 9;
        /**  Defines the color behavior at the edge of the gradient bounding box  
         */
        public static int GradientColor_android_tileMode = 6;
        /**  The type of gradient, which controls the area that the gradient color will be applied to. 
         */
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = { 0x010101a5, 0x0101031f, 0x01010647, 0x7f03002b, 0x7f0300ac };
        public static int[] FontFamily = { 0x7f030090, 0x7f030091, 0x7f030092, 0x7f030093, 0x7f030094, 0x7f030095, 0x7f030096, 0x7f030097 };
        public static int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f03008e, 0x7f030098, 0x7f030099, 0x7f03009a, 0x7f030135 };
        public static int[] GradientColor = { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };
        public static int[] GradientColorItem = { 0x010101a5, 0x01010514 };

        private styleable() {}
    }
}
