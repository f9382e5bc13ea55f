/*
 * Holds fixed int identifiers, grouped by kind into three static nested classes for views, colors
 * and layouts, so other code can refer to each one by a qualified name such as
 * ResourceIds.ViewIds.action0 rather than a bare number. There are no methods, no mutable state
 * and no required call order; every member is a public static final int set from an int literal.
 * Because each one is a constant variable, javac copies its value into every class that reads it,
 * and such a read does not trigger initialization of ResourceIds or its nested class. A changed
 * value therefore reaches a caller only after that caller is recompiled.
 */
package com.zallavex.lesscode.debug;

/**
 * Serves only as a namespace: it declares no fields or methods of its own, and each nested class
 * is static, so its constants can be read without creating any instance.
 */
public final class ResourceIds {

    /**
     * Constants here are independent of one another, so their source order has no effect on their
     * values; for example action_bar_activity_content (2131820544) is declared after action_bar
     * (2131820768) yet is smaller. Because they are compile-time constants they can serve as case
     * labels in a switch, and there two labels with the same value would fail to compile.
     */
    public static final class ViewIds {
        /**
         * Each value is a literal taken as it stands; nothing in this class computes or checks it
         * against anything else, so a changed digit compiles without complaint and simply gives
         * callers a different number.
         */
        public static final int action0 = 2131821632;
        public static final int action_bar = 2131820768;
        public static final int action_bar_activity_content = 2131820544;
        public static final int action_bar_container = 2131820767;
        public static final int action_bar_root = 2131820763;
        public static final int action_bar_spinner = 2131820545;
        public static final int action_bar_subtitle = 2131820734;
        public static final int action_bar_title = 2131820733;
        public static final int action_container = 2131821629;
        public static final int action_context_bar = 2131820769;
        public static final int action_divider = 2131821635;
        public static final int action_image = 2131821630;
        public static final int action_text = 2131821631;
        public static final int actions = 2131821643;
        public static final int action_menu_divider = 2131820546;
        public static final int action_menu_presenter = 2131820547;
        public static final int action_mode_bar = 2131820765;
        public static final int action_mode_bar_stub = 2131820764;
        public static final int action_mode_close_button = 2131820735;
        public static final int activity_chooser_view_content = 2131820736;
        /**
         * Shares its name with LayoutIds.activity_debug but not its value (2131820845 here,
         * 2130968630 there), so the nested class name is what tells the two apart.
         */
        public static final int activity_debug = 2131820845;
        public static final int activity_debug_api_log = 2131820847;
        public static final int add = 2131820671;
        public static final int alertTitle = 2131820756;
        /**
         * always, collapseActionView, ifRoom, never and withText hold the run 2131820717 to
         * 2131820721, yet they are declared far apart; callers must pick them by name, never by
         * position in the file.
         */
        public static final int always = 2131820717;
        public static final int beginning = 2131820707;
        public static final int bottom = 2131820616;
        public static final int buttonPanel = 2131820743;
        public static final int cancel_action = 2131821633;
        public static final int checkbox = 2131820759;
        public static final int chronometer = 2131821639;
        public static final int collapseActionView = 2131820718;
        public static final int contentPanel = 2131820746;
        public static final int custom = 2131820753;
        public static final int customPanel = 2131820752;
        public static final int decor_content_parent = 2131820766;
        public static final int default_activity_button = 2131820739;
        /**
         * disableHome, homeAsUp, none, showCustom, showHome, showTitle and useLogo hold 2131820659
         * to 2131820665, just above listMode, normal and tabMode (2131820656 to 2131820658);
         * nothing here ties these runs together beyond their literal values.
         */
        public static final int disableHome = 2131820659;
        public static final int edit_query = 2131820770;
        public static final int end = 2131820682;
        public static final int end_padder = 2131821646;
        public static final int expand_activities_button = 2131820737;
        public static final int expanded_menu = 2131820758;
        public static final int home = 2131820557;
        public static final int homeAsUp = 2131820660;
        public static final int icon = 2131820741;
        public static final int icon_group = 2131821644;
        public static final int ifRoom = 2131820719;
        public static final int image = 2131820738;
        public static final int info = 2131821640;
        public static final int item_touch_helper_previous_elevation = 2131820558;
        public static final int line1 = 2131821345;
        public static final int line3 = 2131821347;
        public static final int listMode = 2131820656;
        public static final int list_item = 2131820740;
        public static final int media_actions = 2131821634;
        public static final int middle = 2131820708;
        public static final int multiply = 2131820672;
        public static final int never = 2131820720;
        public static final int none = 2131820661;
        public static final int normal = 2131820657;
        public static final int notification_background = 2131821642;
        public static final int notification_main_column = 2131821637;
        public static final int notification_main_column_container = 2131821636;
        public static final int parentPanel = 2131820745;
        public static final int progress_circular = 2131820561;
        public static final int progress_horizontal = 2131820562;
        public static final int radio = 2131820761;
        public static final int right_icon = 2131821641;
        public static final int right_side = 2131821638;
        public static final int screen = 2131820673;
        public static final int scrollIndicatorDown = 2131820751;
        public static final int scrollIndicatorUp = 2131820747;
        public static final int scrollView = 2131820748;
        public static final int search_badge = 2131820772;
        public static final int search_bar = 2131820771;
        public static final int search_button = 2131820773;
        public static final int search_close_btn = 2131820778;
        public static final int search_edit_frame = 2131820774;
        public static final int search_go_btn = 2131820780;
        public static final int search_mag_icon = 2131820775;
        public static final int search_plate = 2131820776;
        public static final int search_src_text = 2131820777;
        public static final int search_voice_btn = 2131820781;
        public static final int select_dialog_listview = 2131820782;
        public static final int shortcut = 2131820760;
        public static final int showCustom = 2131820662;
        public static final int showHome = 2131820663;
        public static final int showTitle = 2131820664;
        public static final int spacer = 2131820744;
        public static final int split_action_bar = 2131820608;
        public static final int src_atop = 2131820674;
        public static final int src_in = 2131820675;
        public static final int src_over = 2131820676;
        public static final int status_bar_latest_event_content = 2131821344;
        public static final int submenuarrow = 2131820762;
        public static final int submit_area = 2131820779;
        public static final int tabMode = 2131820658;
        public static final int text = 2131820829;
        public static final int text2 = 2131821645;
        public static final int textSpacerNoButtons = 2131820750;
        public static final int textSpacerNoTitle = 2131820749;
        public static final int time = 2131820833;
        public static final int title = 2131820742;
        public static final int titleDividerNoCustom = 2131820757;
        public static final int title_template = 2131820755;
        public static final int top = 2131820622;
        public static final int topPanel = 2131820754;
        public static final int up = 2131820614;
        public static final int useLogo = 2131820665;
        public static final int withText = 2131820721;
        public static final int wrap_content = 2131820677;

        /**
         * Set apart from the block above by a blank line; viewpager (2131820846) falls between
         * activity_debug (2131820845) and activity_debug_api_log (2131820847) in value, showing
         * that numeric neighbours can lie far apart in the source.
         */
        public static final int viewpager = 2131820846;
        public static final int recyclerview = 2131820784;

        /**
         * copy (2131820848) and log (2131820849) directly follow activity_debug_api_log
         * (2131820847) in value, while container, declared beside them, holds the much lower
         * 2131820787.
         */
        public static final int copy = 2131820848;
        public static final int log = 2131820849;
        public static final int container = 2131820787;

        /**
         * These four hold the consecutive values 2131821120 through 2131821123 in declaration
         * order; nothing in this class derives one from another by adding one, so each must be
         * edited on its own.
         */
        public static final int onekey = 2131821120;
        public static final int invoke = 2131821121;
        public static final int key = 2131821122;
        public static final int value = 2131821123;

    }


    /**
     * Color constants live in their own class, so a name here cannot clash with a view or layout
     * name; every value here lies between 2131558403 and 2131558729, below every ViewIds value
     * (the lowest being 2131820544).
     */
    public static final class ColorIds {
        /**
         * Many entries come in _dark/_light pairs with adjacent values, such as 2131558679 and
         * 2131558680 here; each half is a separate constant, so renumbering one leaves its partner
         * unchanged.
         */
        public static final int abc_background_cache_hint_selector_material_dark = 2131558679;
        public static final int abc_background_cache_hint_selector_material_light = 2131558680;
        public static final int abc_btn_colored_borderless_text_material = 2131558681;
        public static final int abc_btn_colored_text_material = 2131558682;
        public static final int abc_color_highlight_material = 2131558683;
        public static final int abc_hint_foreground_material_dark = 2131558684;
        public static final int abc_hint_foreground_material_light = 2131558685;
        /**
         * Holds 2131558404, far below its abc_ neighbours (2131558679 and up), so the shared
         * prefix says nothing about how close the values are.
         */
        public static final int abc_input_method_navigation_guard = 2131558404;
        public static final int abc_primary_text_disable_only_material_dark = 2131558686;
        public static final int abc_primary_text_disable_only_material_light = 2131558687;
        public static final int abc_primary_text_material_dark = 2131558688;
        public static final int abc_primary_text_material_light = 2131558689;
        public static final int abc_search_url_text = 2131558690;
        public static final int abc_search_url_text_normal = 2131558405;
        public static final int abc_search_url_text_pressed = 2131558406;
        public static final int abc_search_url_text_selected = 2131558407;
        public static final int abc_secondary_text_material_dark = 2131558691;
        public static final int abc_secondary_text_material_light = 2131558692;
        public static final int abc_tint_btn_checkable = 2131558693;
        public static final int abc_tint_default = 2131558694;
        public static final int abc_tint_edittext = 2131558695;
        public static final int abc_tint_seek_thumb = 2131558696;
        public static final int abc_tint_spinner = 2131558697;
        public static final int abc_tint_switch_thumb = 2131558698;
        public static final int abc_tint_switch_track = 2131558699;
        public static final int accent_material_dark = 2131558408;
        public static final int accent_material_light = 2131558409;
        public static final int background_floating_material_dark = 2131558439;
        public static final int background_floating_material_light = 2131558440;
        public static final int background_material_dark = 2131558441;
        public static final int background_material_light = 2131558442;
        public static final int bright_foreground_disabled_material_dark = 2131558445;
        public static final int bright_foreground_disabled_material_light = 2131558446;
        public static final int bright_foreground_inverse_material_dark = 2131558447;
        public static final int bright_foreground_inverse_material_light = 2131558448;
        public static final int bright_foreground_material_dark = 2131558449;
        public static final int bright_foreground_material_light = 2131558450;
        public static final int button_material_dark = 2131558462;
        public static final int button_material_light = 2131558463;
        public static final int dim_foreground_disabled_material_dark = 2131558496;
        public static final int dim_foreground_disabled_material_light = 2131558497;
        public static final int dim_foreground_material_dark = 2131558498;
        public static final int dim_foreground_material_light = 2131558499;
        public static final int foreground_material_dark = 2131558501;
        public static final int foreground_material_light = 2131558502;
        public static final int highlighted_text_material_dark = 2131558510;
        public static final int highlighted_text_material_light = 2131558511;
        public static final int material_blue_grey_800 = 2131558569;
        public static final int material_blue_grey_900 = 2131558570;
        public static final int material_blue_grey_950 = 2131558571;
        public static final int material_deep_teal_200 = 2131558572;
        public static final int material_deep_teal_500 = 2131558573;
        public static final int material_grey_100 = 2131558574;
        public static final int material_grey_300 = 2131558575;
        public static final int material_grey_50 = 2131558576;
        public static final int material_grey_600 = 2131558577;
        public static final int material_grey_800 = 2131558578;
        public static final int material_grey_850 = 2131558579;
        public static final int material_grey_900 = 2131558580;
        /**
         * Holds 2131558403, the lowest value in ColorIds, although it is declared near the end of
         * the class.
         */
        public static final int notification_action_color_filter = 2131558403;
        public static final int notification_icon_bg_color = 2131558581;
        public static final int notification_material_background_media_default_color = 2131558582;
        public static final int primary_dark_material_dark = 2131558585;
        public static final int primary_dark_material_light = 2131558586;
        public static final int primary_material_dark = 2131558587;
        public static final int primary_material_light = 2131558588;
        public static final int primary_text_default_material_dark = 2131558589;
        public static final int primary_text_default_material_light = 2131558590;
        public static final int primary_text_disabled_material_dark = 2131558591;
        public static final int primary_text_disabled_material_light = 2131558592;
        public static final int ripple_material_dark = 2131558657;
        public static final int ripple_material_light = 2131558658;
        public static final int secondary_text_default_material_dark = 2131558659;
        public static final int secondary_text_default_material_light = 2131558660;
        public static final int secondary_text_disabled_material_dark = 2131558661;
        public static final int secondary_text_disabled_material_light = 2131558662;
        public static final int switch_thumb_disabled_material_dark = 2131558663;
        public static final int switch_thumb_disabled_material_light = 2131558664;
        public static final int switch_thumb_normal_material_dark = 2131558665;
        public static final int switch_thumb_normal_material_light = 2131558666;
        public static final int switch_thumb_material_dark = 2131558728;
        public static final int switch_thumb_material_light = 2131558729;

        /**
         * Read each of these three by name: their source order (none, success, failure) differs
         * from their numeric order, failure 2131558562, then none 2131558563, then success
         * 2131558564.
         */
        public static final int lesscode_debug_color_api_none = 2131558563;
        public static final int lesscode_debug_color_api_success = 2131558564;
        public static final int lesscode_debug_color_api_failure = 2131558562;
    }


    /**
     * Layout values run from 2130968580 to 2130968944, all below the lowest ColorIds value
     * (2131558403), whose values in turn are all below the lowest ViewIds value (2131820544); the
     * three ranges do not overlap, so no value appears in two of the three classes.
     */
    public static final class LayoutIds {
        public static final int abc_action_bar_title_item = 2130968580;
        public static final int abc_action_bar_up_container = 2130968581;
        public static final int abc_action_bar_view_list_nav_layout = 2130968582;
        public static final int abc_action_menu_item_layout = 2130968583;
        public static final int abc_action_menu_layout = 2130968584;
        public static final int abc_action_mode_bar = 2130968585;
        public static final int abc_action_mode_close_item_material = 2130968586;
        public static final int abc_activity_chooser_view = 2130968587;
        public static final int abc_activity_chooser_view_list_item = 2130968588;
        public static final int abc_alert_dialog_button_bar_material = 2130968589;
        public static final int abc_alert_dialog_material = 2130968590;
        public static final int abc_alert_dialog_title_material = 2130968591;
        public static final int abc_dialog_title_material = 2130968592;
        public static final int abc_expanded_menu_layout = 2130968593;
        public static final int abc_list_menu_item_checkbox = 2130968594;
        public static final int abc_list_menu_item_icon = 2130968595;
        public static final int abc_list_menu_item_layout = 2130968596;
        public static final int abc_list_menu_item_radio = 2130968597;
        public static final int abc_popup_menu_header_item_layout = 2130968598;
        public static final int abc_popup_menu_item_layout = 2130968599;
        public static final int abc_screen_content_include = 2130968600;
        public static final int abc_screen_simple = 2130968601;
        public static final int abc_screen_simple_overlay_action_mode = 2130968602;
        public static final int abc_screen_toolbar = 2130968603;
        public static final int abc_search_dropdown_item_icons_2line = 2130968604;
        public static final int abc_search_view = 2130968605;
        public static final int abc_select_dialog_material = 2130968606;
        /**
         * The notification_ layouts hold the consecutive run 2130968904 to 2130968918 in
         * declaration order, well above the abc_ layouts (2130968580 to 2130968606).
         */
        public static final int notification_action = 2130968904;
        public static final int notification_action_tombstone = 2130968905;
        public static final int notification_media_action = 2130968906;
        public static final int notification_media_cancel_action = 2130968907;
        public static final int notification_template_big_media = 2130968908;
        public static final int notification_template_big_media_custom = 2130968909;
        public static final int notification_template_big_media_narrow = 2130968910;
        public static final int notification_template_big_media_narrow_custom = 2130968911;
        public static final int notification_template_custom_big = 2130968912;
        public static final int notification_template_icon_group = 2130968913;
        public static final int notification_template_lines_media = 2130968914;
        public static final int notification_template_media = 2130968915;
        public static final int notification_template_media_custom = 2130968916;
        public static final int notification_template_part_chronometer = 2130968917;
        public static final int notification_template_part_time = 2130968918;
        public static final int select_dialog_item_material = 2130968941;
        public static final int select_dialog_multichoice_material = 2130968942;
        public static final int select_dialog_singlechoice_material = 2130968943;
        public static final int support_simple_spinner_dropdown_item = 2130968944;

        /**
         * Both names also appear in ViewIds with other values (2131820845 and 2131820847); if both
         * nested classes are wildcard static-imported, using either simple name is an ambiguity
         * error, so refer to them as LayoutIds.activity_debug or ViewIds.activity_debug.
         */
        public static final int activity_debug = 2130968630;
        public static final int activity_debug_api_log = 2130968631;

        /**
         * fragment_api (2130968748) and fragment_api_item (2130968749) are adjacent but remain two
         * separate constants, so the list layout and its item layout are each chosen by name.
         */
        public static final int fragment_api = 2130968748;
        public static final int fragment_api_item = 2130968749;

        /**
         * The kv pair, 2130968755 and 2130968756, follows the same pattern as the api pair above,
         * with each layout and its item layout one apart.
         */
        public static final int fragment_kv = 2130968755;
        public static final int fragment_kv_item = 2130968756;
    }
}
