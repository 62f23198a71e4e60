/*
 * Groups named int constants into four nested holder classes, Id, Layout, Drawable and Integer, so
 * each constant is reached by a qualified name such as ResourceIds.Id.title. There are no methods
 * and no instance state, and every field is a public static final int. Most fields are initialised
 * inline, so they are constant variables whose values are embedded in any class that reads them. A
 * few are blank finals assigned in their holder's static block; readers fetch those at run time,
 * and the first such read triggers initialisation of that holder.
 */
package com.lanriren.breadcrumbtoolbar;

/**
 * Holds no state and declares no methods; the outer class only namespaces the four holders, and
 * because it is final it cannot be subclassed.
 */
public final class ResourceIds
{
  /**
   * Holds the Id constants; no two fields here share a value, and the inline values ascend from
   * action0 to wrap_content, with the five breadcrumb entries appended after them out of that
   * order.
   */
  public static final class Id
  {
    /**
     * Because inline values are constant variables, a class compiled against an old value keeps
     * that value until it is itself recompiled, so changing a number here does not reach readers
     * that were already built.
     */
    public static final int action0 = 2131296322;
    public static final int action_bar = 2131296324;
    public static final int action_bar_activity_content = 2131296325;
    public static final int action_bar_container = 2131296326;
    public static final int action_bar_root = 2131296327;
    public static final int action_bar_spinner = 2131296328;
    public static final int action_bar_subtitle = 2131296329;
    public static final int action_bar_title = 2131296330;
    public static final int action_context_bar = 2131296334;
    public static final int action_divider = 2131296335;
    public static final int action_menu_divider = 2131296337;
    public static final int action_menu_presenter = 2131296338;
    public static final int action_mode_bar = 2131296339;
    public static final int action_mode_bar_stub = 2131296340;
    public static final int action_mode_close_button = 2131296341;
    public static final int activity_chooser_view_content = 2131296348;
    public static final int add = 2131296352;
    public static final int alertTitle = 2131296370;
    public static final int always = 2131296375;
    public static final int beginning = 2131296415;
    public static final int bottom = 2131296430;
    public static final int buttonPanel = 2131296457;
    public static final int cancel_action = 2131296465;
    public static final int checkbox = 2131296507;
    public static final int chronometer = 2131296512;
    public static final int collapseActionView = 2131296526;
    public static final int contentPanel = 2131296559;
    public static final int custom = 2131296594;
    public static final int customPanel = 2131296595;
    public static final int decor_content_parent = 2131296609;
    public static final int default_activity_button = 2131296610;
    public static final int disableHome = 2131296636;
    public static final int edit_query = 2131296668;
    public static final int end = 2131296687;
    public static final int end_padder = 2131296689;
    public static final int expand_activities_button = 2131296701;
    public static final int expanded_menu = 2131296706;
    public static final int home = 2131296765;
    public static final int homeAsUp = 2131296766;
    public static final int icon = 2131296773;
    public static final int ifRoom = 2131296776;
    public static final int image = 2131296777;
    public static final int info = 2131296786;
    public static final int line1 = 2131296878;
    public static final int line3 = 2131296879;
    public static final int listMode = 2131296893;
    public static final int list_item = 2131296894;
    public static final int media_actions = 2131296940;
    public static final int middle = 2131296950;
    public static final int multiply = 2131296957;
    public static final int never = 2131296971;
    public static final int none = 2131296984;
    public static final int normal = 2131296985;
    public static final int parentPanel = 2131297037;
    public static final int progress_circular = 2131297099;
    public static final int progress_horizontal = 2131297105;
    public static final int radio = 2131297122;
    public static final int screen = 2131297181;
    public static final int scrollIndicatorDown = 2131297183;
    public static final int scrollIndicatorUp = 2131297184;
    public static final int scrollView = 2131297185;
    public static final int search_badge = 2131297190;
    public static final int search_bar = 2131297191;
    public static final int search_button = 2131297192;
    public static final int search_close_btn = 2131297193;
    public static final int search_edit_frame = 2131297194;
    public static final int search_go_btn = 2131297196;
    public static final int search_mag_icon = 2131297204;
    public static final int search_plate = 2131297205;
    public static final int search_src_text = 2131297206;
    public static final int search_voice_btn = 2131297208;
    public static final int select_dialog_listview = 2131297218;
    public static final int shortcut = 2131297244;
    public static final int showCustom = 2131297245;
    public static final int showHome = 2131297246;
    public static final int showTitle = 2131297247;
    public static final int spacer = 2131297264;
    public static final int split_action_bar = 2131297274;
    public static final int src_atop = 2131297277;
    public static final int src_in = 2131297278;
    public static final int src_over = 2131297279;
    public static final int status_bar_latest_event_content = 2131297289;
    public static final int submenuarrow = 2131297305;
    public static final int submit_area = 2131297307;
    public static final int tabMode = 2131297323;
    public static final int text = 2131297333;
    public static final int text2 = 2131297334;
    public static final int textSpacerNoButtons = 2131297335;
    public static final int time = 2131297351;
    public static final int title = 2131297356;
    public static final int title_template = 2131297361;
    public static final int top = 2131297368;
    public static final int topPanel = 2131297369;
    public static final int up = 2131297412;
    public static final int useLogo = 2131297414;
    public static final int withText = 2131297456;
    public static final int wrap_content = 2131297458;
    /**
     * Blank final with no initializer: Java requires the static block below to assign it exactly
     * once, and since it is not a constant variable, readers see whatever that block stored.
     */
    public static final int breadcrumb_item_icon;
    /**
     * Inline-initialised, unlike its neighbours, so this value is embedded in readers while the
     * blank finals around it are read at run time; the five breadcrumb values form the consecutive
     * run 2131296443 to 2131296447.
     */
    public static final int breadcrumb_item_layout = 2131296445;
    /**
     * Declared second but holds 2131296443, the lowest value of the breadcrumb run.
     */
    public static final int breadcrumb_item_button;
    /**
     * Shares its simple name with Layout.breadcrumb_scroll_view but holds a different value, so
     * code that statically imports both holders must qualify which one it means.
     */
    public static final int breadcrumb_scroll_view = 2131296446;
    /**
     * Blank final holding the top of the breadcrumb run, 2131296447, one above
     * breadcrumb_scroll_view.
     */
    public static final int breadcrumb_scroll_view_inner_layout;
    /**
     * Runs once, when Id is first initialised; each of the three blank finals above must be
     * assigned here exactly once or the class does not compile.
     */
    static
    {
      // Assignment order differs from declaration order, which changes nothing because none of
      // these assignments reads another field.
      breadcrumb_item_button = 2131296443;
      breadcrumb_item_icon = 2131296444;
      breadcrumb_scroll_view_inner_layout = 2131296447;
    }
  }
  /**
   * Holds the Layout constants; its values lie in a separate range from Id's, and the inline ones
   * ascend from abc_action_bar_title_item through support_simple_spinner_dropdown_item.
   */
  public static final class Layout
  {
    public static final int abc_action_bar_title_item = 2131427328;
    public static final int abc_action_bar_up_container = 2131427329;
    public static final int abc_action_menu_item_layout = 2131427330;
    public static final int abc_action_menu_layout = 2131427331;
    public static final int abc_action_mode_bar = 2131427332;
    public static final int abc_action_mode_close_item_material = 2131427333;
    public static final int abc_activity_chooser_view = 2131427334;
    public static final int abc_activity_chooser_view_list_item = 2131427335;
    public static final int abc_alert_dialog_button_bar_material = 2131427336;
    public static final int abc_alert_dialog_material = 2131427337;
    public static final int abc_dialog_title_material = 2131427339;
    public static final int abc_expanded_menu_layout = 2131427340;
    public static final int abc_list_menu_item_checkbox = 2131427341;
    public static final int abc_list_menu_item_icon = 2131427342;
    public static final int abc_list_menu_item_layout = 2131427343;
    public static final int abc_list_menu_item_radio = 2131427344;
    public static final int abc_popup_menu_header_item_layout = 2131427345;
    public static final int abc_popup_menu_item_layout = 2131427346;
    public static final int abc_screen_content_include = 2131427347;
    public static final int abc_screen_simple = 2131427348;
    public static final int abc_screen_simple_overlay_action_mode = 2131427349;
    public static final int abc_screen_toolbar = 2131427350;
    public static final int abc_search_dropdown_item_icons_2line = 2131427351;
    public static final int abc_search_view = 2131427352;
    public static final int abc_select_dialog_material = 2131427353;
    /**
     * Blank final set in the static block to 2131427399, one above breadcrumb_scroll_view even
     * though it is declared first.
     */
    public static final int breadcrumb_toolbar_item;
    /**
     * Same simple name as Id.breadcrumb_scroll_view with a different value; both are plain ints,
     * so the type system will not catch a Layout value passed where an Id value is expected.
     */
    public static final int breadcrumb_scroll_view;
    /**
     * Inline values resume their ascending order here, continuing above the two breadcrumb
     * layouts.
     */
    public static final int notification_media_action = 2131427532;
    public static final int notification_media_cancel_action = 2131427533;
    public static final int notification_template_big_media = 2131427534;
    public static final int notification_template_big_media_narrow = 2131427536;
    public static final int notification_template_media = 2131427541;
    public static final int notification_template_part_chronometer = 2131427543;
    public static final int notification_template_part_time = 2131427544;
    public static final int select_dialog_item_material = 2131427570;
    public static final int select_dialog_multichoice_material = 2131427571;
    public static final int select_dialog_singlechoice_material = 2131427572;
    public static final int support_simple_spinner_dropdown_item = 2131427576;
    /**
     * Assigns Layout's two blank finals when Layout is first initialised; Id's static block is
     * separate and runs on its own trigger.
     */
    static
    {
      breadcrumb_toolbar_item = 2131427399;
      breadcrumb_scroll_view = 2131427398;
    }
  }

  /**
   * Holds the Drawable constants; the two ic_ entries come first, then the inline abc_ values,
   * with notification_template_icon_bg last.
   */
  public static final class Drawable
  {
    /**
     * Blank final whose value comes from the static block at the end of this holder, so it is read
     * at run time rather than embedded in readers.
     */
    public static final int ic_arrow_back_white_24dp;
    /**
     * Inline, so unlike ic_arrow_back_white_24dp above it, this value is embedded in any class
     * that reads it.
     */
    public static final int ic_chevron_right_white_24dp = 2131231206;
    /**
     * The abc_ values ascend from here to abc_textfield_search_material without repeats, and none
     * collides with the three other Drawable values.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
    public static final int abc_action_bar_item_background_material = 2131230727;
    public static final int abc_btn_borderless_material = 2131230728;
    public static final int abc_btn_check_material = 2131230729;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
    public static final int abc_btn_colored_material = 2131230732;
    public static final int abc_btn_default_mtrl_shape = 2131230733;
    public static final int abc_btn_radio_material = 2131230734;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
    public static final int abc_cab_background_internal_bg = 2131230739;
    public static final int abc_cab_background_top_material = 2131230740;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
    public static final int abc_control_background_material = 2131230742;
    public static final int abc_dialog_material_background = 2131230743;
    public static final int abc_edit_text_material = 2131230744;
    public static final int abc_ic_ab_back_material = 2131230745;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
    public static final int abc_ic_clear_material = 2131230747;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
    public static final int abc_ic_go_search_api_material = 2131230749;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
    public static final int abc_ic_menu_overflow_material = 2131230752;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
    public static final int abc_ic_search_api_material = 2131230756;
    public static final int abc_ic_star_black_16dp = 2131230757;
    public static final int abc_ic_star_black_36dp = 2131230758;
    public static final int abc_ic_star_black_48dp = 2131230759;
    public static final int abc_ic_star_half_black_16dp = 2131230760;
    public static final int abc_ic_star_half_black_36dp = 2131230761;
    public static final int abc_ic_star_half_black_48dp = 2131230762;
    public static final int abc_ic_voice_search_api_material = 2131230763;
    public static final int abc_item_background_holo_dark = 2131230764;
    public static final int abc_item_background_holo_light = 2131230765;
    public static final int abc_list_divider_mtrl_alpha = 2131230766;
    public static final int abc_list_focused_holo = 2131230767;
    public static final int abc_list_longpressed_holo = 2131230768;
    public static final int abc_list_pressed_holo_dark = 2131230769;
    public static final int abc_list_pressed_holo_light = 2131230770;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
    public static final int abc_list_selector_background_transition_holo_light = 2131230772;
    public static final int abc_list_selector_disabled_holo_dark = 2131230773;
    public static final int abc_list_selector_disabled_holo_light = 2131230774;
    public static final int abc_list_selector_holo_dark = 2131230775;
    public static final int abc_list_selector_holo_light = 2131230776;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
    public static final int abc_popup_background_mtrl_mult = 2131230778;
    public static final int abc_ratingbar_indicator_material = 2131230779;
    public static final int abc_ratingbar_material = 2131230780;
    public static final int abc_ratingbar_small_material = 2131230781;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
    public static final int abc_seekbar_thumb_material = 2131230787;
    public static final int abc_seekbar_tick_mark_material = 2131230788;
    public static final int abc_seekbar_track_material = 2131230789;
    public static final int abc_spinner_mtrl_am_alpha = 2131230790;
    public static final int abc_spinner_textfield_background_material = 2131230791;
    public static final int abc_switch_thumb_material = 2131230792;
    public static final int abc_switch_track_mtrl_alpha = 2131230793;
    public static final int abc_tab_indicator_material = 2131230794;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
    public static final int abc_text_cursor_material = 2131230796;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
    public static final int abc_textfield_default_mtrl_alpha = 2131230804;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
    public static final int abc_textfield_search_material = 2131230807;
    public static final int notification_template_icon_bg = 2131231349;
    /**
     * This runs when Drawable is first initialised and gives the blank final its only value.
     */
    static
    {
      // Removing this assignment would leave the blank final unassigned, which Java rejects at
      // compile time.
      ic_arrow_back_white_24dp = 2131231193;
    }
  }

  /**
   * Inside ResourceIds the simple name Integer now means this holder, not java.lang.Integer, so
   * any code placed in this outer class that needs the boxed type must write java.lang.Integer in
   * full.
   */
  public static final class Integer
  {
    /**
     * Blank final set to 2131034121 in the static block below, above the four inline values, which
     * run from 2131034112 to 2131034115.
     */
    public static final int is_rtl;
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131034115;
    /**
     * Runs when Integer is first initialised; reading is_rtl from elsewhere triggers it, while
     * reading the four inline constants does not, because their values are embedded in the reader.
     */
    static
    {
      is_rtl = 2131034121;
    }
  }
}
