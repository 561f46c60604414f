package com.brarelia.newsappui;

public final class R {

  private R() { }

  public static final class anim {
    public static int activity_fade_in = 2130771980;
    public static int activity_fade_out = 2130771981;
    public static int quick_fade_in = 2130772005;
    public static int quick_fade_out = 2130772006;
    public static int slide_in_bottom = 2130772008;
    public static int slide_in_right = 2130772010;
    public static int slide_out_left = 2130772012;

    private anim() { }
  }

  public static final class animator {
    private animator() { }
  }

  public static final class array {
    private array() { }
  }

  public static final class attr {
    private attr() { }
  }

  public static final class bool {
    public static int isLargeLayout = 2131034120;
    public static int show_lede = 2131034123;

    private bool() { }
  }

  public static final class color {
    public static int accent_light = 2131099674;
    public static int actionbar_bg = 2131099677;
    public static int blue1 = 2131099700;
    public static int breaking = 2131099709;
    public static int breaking_dark = 2131099710;
    public static int grayd8d8d8 = 2131099831;
    public static int lighterGray = 2131099843;
    public static int menu_tint = 2131100268;
    public static int navmenu_background = 2131100337;
    public static int purple = 2131100358;
    public static int red = 2131100361;
    public static int settings_text = 2131100378;
    public static int settings_tint = 2131100379;
    public static int yellow1 = 2131100445;

    private color() { }
  }

  public static final class dimen {
    public static int blockquote_gap_width = 2131165275;
    public static int blockquote_stripe_width = 2131165276;
    public static int caption_font_size = 2131165282;
    public static int collapsing_toolbar_max_height = 2131165329;
    public static int collapsing_toolbar_min_height = 2131165330;
    public static int cover_card_content_max_height = 2131165338;
    public static int cover_card_item_margin = 2131165339;
    public static int empty_page_height_approx = 2131165422;
    public static int fading_edge_height = 2131165438;
    public static int fading_edge_margin = 2131165439;
    public static int gallery_margin = 2131165445;
    public static int header_divider = 2131165448;
    public static int notif_pic_height = 2131165879;
    public static int notif_pic_width = 2131165880;
    public static int peek_padding = 2131166008;
    public static int section_item_target_width = 2131166021;
    public static int spacing_large = 2131166046;
    public static int target_front_item_width = 2131166054;
    public static int tile_widget_block_height = 2131166073;
    public static int tile_widget_block_width = 2131166074;

    private dimen() { }
  }

  public static final class drawable {
    public static int btn_cc = 2131230825;
    public static int btn_cc_down = 2131230826;
    public static int btn_pause = 2131230832;
    public static int btn_play = 2131230833;
    public static int btn_scrubber_selector = 2131230842;
    public static int btn_settings = 2131230844;
    public static int btn_share = 2131230845;
    public static int card_android_camera = 2131230848;
    public static int cover_slideshow_button_overlay = 2131230925;
    public static int cover_video_button_overlay = 2131230926;
    public static int fallback_image = 2131230962;
    public static int gradient_card_bottom = 2131230969;
    public static int icon_ad_choices = 2131231173;
    public static int icon_livestream_notif_play = 2131231178;
    public static int icon_livestream_notif_stop = 2131231179;
    public static int icon_livestream_small = 2131231181;
    public static int icon_slideshow_medium = 2131231191;
    public static int icon_video = 2131231196;
    public static int image_placeholder_primary = 2131231197;
    public static int nav_bar_logo = 2131231258;
    public static int no_saved_items = 2131231260;
    public static int no_search_results = 2131231261;
    public static int notification_icon = 2131231269;
    public static int options_history = 2131231276;
    public static int options_saved = 2131231277;
    public static int options_settings = 2131231278;
    public static int plate_nohistory = 2131231304;

    private drawable() { }
  }

  public static final class id {
    public static int ad = 2131296351;
    public static int analytics_debug_view = 2131296385;
    public static int appbar_layout = 2131296391;
    public static int author_image = 2131296396;
    public static int author_text = 2131296397;
    public static int bottomPane = 2131296439;
    public static int captionText = 2131296485;
    public static int close = 2131296537;
    public static int content = 2131296570;
    public static int content_container = 2131296572;
    public static int cover_pager = 2131296588;
    public static int drawerLayout = 2131296655;
    public static int durationLayout = 2131296663;
    public static int edittext_container = 2131296670;
    public static int empty = 2131296675;
    public static int fading_edge = 2131296735;
    public static int fixed_left_menu_container = 2131296751;
    public static int gallery_imageview = 2131296761;
    public static int gridItemBigText = 2131296779;
    public static int gridItemTypeIcon = 2131296781;
    public static int image = 2131296836;
    public static int image_item = 2131296837;
    public static int inline_ad_view_container = 2131296842;
    public static int inline_ad_view_header = 2131296843;
    public static int itemview_breaking_text = 2131296860;
    public static int itemview_gallery_pager = 2131296861;
    public static int itemview_icon = 2131296862;
    public static int itemview_icon_overlay = 2131296863;
    public static int itemview_section_text = 2131296864;
    public static int itemview_slideshowsize = 2131296865;
    public static int itemview_summary = 2131296866;
    public static int itemview_text = 2131296867;
    public static int itemview_videoduration = 2131296868;
    public static int itemview_webview = 2131296869;
    public static int lastSharedLayout = 2131296874;
    public static int left_drawer = 2131296886;
    public static int listViewShareIcons = 2131296902;
    public static int listsContainer = 2131296913;
    public static int live_text = 2131296917;
    public static int loading = 2131296918;
    public static int loadingProgress = 2131296919;
    public static int mainArt = 2131296923;
    public static int mainArtImage = 2131296924;
    public static int mainTitle = 2131296925;
    public static int main_art = 2131296926;
    public static int maxLabel = 2131296955;
    public static int mediacontroller_progress = 2131296959;
    public static int menu_clear_history = 2131296962;
    public static int menu_overflow = 2131296963;
    public static int menu_pause = 2131296964;
    public static int menu_play = 2131296965;
    public static int menu_save_item = 2131296966;
    public static int menu_search = 2131296967;
    public static int menu_share = 2131296969;
    public static int menu_text_sizer = 2131296970;
    public static int menu_unsave_item = 2131296971;
    public static int minLabel = 2131296974;
    public static int more = 2131296982;
    public static int more_view = 2131296983;
    public static int openDigestFloatingActionButton = 2131297091;
    public static int overlay = 2131297161;
    public static int pagerBinderTag = 2131297164;
    public static int pause = 2131297183;
    public static int percentLabel = 2131297191;
    public static int play_pause = 2131297195;
    public static int primary_content_container = 2131297204;
    public static int progressHeader = 2131297206;
    public static int promoview_call_to_action = 2131297209;
    public static int promoview_description = 2131297210;
    public static int publisher_ad_view = 2131297211;
    public static int push_tags_pref_edit = 2131297218;
    public static int recyclerview = 2131297226;
    public static int refresher = 2131297227;
    public static int root = 2131297244;
    public static int searchOverlay = 2131297289;
    public static int search_cancel_button = 2131297295;
    public static int search_field = 2131297298;
    public static int search_view = 2131297305;
    public static int secondary_content_container = 2131297308;
    public static int settings_content = 2131297322;
    public static int share = 2131297323;
    public static int shareIcon = 2131297325;
    public static int slideShowPager = 2131297340;
    public static int slidecaption = 2131297341;
    public static int slidecredit = 2131297342;
    public static int stackView = 2131297366;
    public static int subitems = 2131297391;
    public static int summary = 2131297395;
    public static int tabBar = 2131297402;
    public static int time = 2131297458;
    public static int time_current = 2131297459;
    public static int title = 2131297463;
    public static int titleBig = 2131297464;
    public static int toolbar = 2131297472;
    public static int tweet_layout = 2131297587;
    public static int tweet_list_layout = 2131297588;
    public static int up_next_toast_image = 2131297595;
    public static int up_next_toast_text = 2131297596;
    public static int videoBar = 2131297633;
    public static int videoBarCC = 2131297634;
    public static int videoBarCast = 2131297635;
    public static int videoBarSaveItem = 2131297637;
    public static int videoBarShare = 2131297638;
    public static int videoBarUnsaveItem = 2131297640;
    public static int videoContainer = 2131297641;
    public static int video_controller = 2131297645;
    public static int video_pager = 2131297646;
    public static int visit_ad_button = 2131297669;
    public static int webView = 2131297674;
    public static int widgetItem = 2131297677;
    public static int youtube_helper = 2131297688;
    public static int youtube_thumb = 2131297689;

    private id() { }
  }

  public static final class integer {
    public static int anim_duration_short = 2131361796;
    public static int gravity_left = 2131361814;
    public static int textstyle_semibold = 2131361882;
    public static int toolbar_logo_gravity = 2131361889;

    private integer() { }
  }

  public static final class interpolator {
    private interpolator() { }
  }

  public static final class layout {
    public static int activity_image = 2131492892;
    public static int activity_main = 2131492893;
    public static int activity_nielsen = 2131492894;
    public static int activity_settings = 2131492895;
    public static int app_widget_1 = 2131492898;
    public static int cover_cardimage = 2131492915;
    public static int cover_carditem = 2131492916;
    public static int cover_cardslideshow = 2131492917;
    public static int cover_cardtweet = 2131492918;
    public static int cover_cardtweetlist = 2131492919;
    public static int cover_cardvideo = 2131492920;
    public static int cover_cardwidget = 2131492921;
    public static int cover_cardyoutube = 2131492922;
    public static int cover_fragment = 2131492923;
    public static int cover_galleryitem = 2131492924;
    public static int cover_ledeitem = 2131492926;
    public static int cover_newsitem = 2131492928;
    public static int cover_promoitem = 2131492932;
    public static int cover_textitem = 2131492937;
    public static int cover_videoitem = 2131492941;
    public static int cover_webwidget = 2131492943;
    public static int dialog_preference = 2131492967;
    public static int dialog_title = 2131492968;
    public static int double_pane_fragment = 2131492974;
    public static int drawer_item = 2131492975;
    public static int expand_container_button = 2131492983;
    public static int feed_fragment = 2131492986;
    public static int home_pager_fragment = 2131492997;
    public static int image_item = 2131492999;
    public static int inline_ad = 2131493001;
    public static int item_gallery = 2131493002;
    public static int linkout_divider = 2131493003;
    public static int media_controller = 2131493025;
    public static int menu_sidebar = 2131493026;
    public static int peek = 2131493135;
    public static int refreshable_recyclerview = 2131493152;
    public static int search_view = 2131493154;
    public static int section_header = 2131493155;
    public static int section_item = 2131493156;
    public static int share_list_item = 2131493161;
    public static int share_popup = 2131493162;
    public static int slideshow = 2131493163;
    public static int story_view = 2131493164;
    public static int tabview = 2131493166;
    public static int text_size_chooser = 2131493178;
    public static int toast = 2131493184;
    public static int up_next_toast = 2131493195;
    public static int video_pager_item = 2131493198;
    public static int video_player_fragment = 2131493199;
    public static int video_sidebar_tile = 2131493200;
    public static int videobar = 2131493201;
    public static int widget_item = 2131493202;

    private layout() { }
  }

  public static final class menu {
    public static int menu_general = 2131558400;
    public static int menu_history = 2131558401;
    public static int menu_stripped = 2131558402;
    public static int slideshow = 2131558403;

    private menu() { }
  }

  public static final class plurals {
    private plurals() { }
  }

  public static final class raw {
    private raw() { }
  }

  public static final class string {
    public static int action_settings = 2131755036;
    public static int activity_intent_suffix = 2131755037;
    public static int app_name = 2131755043;
    public static int cancel = 2131755051;
    public static int clear_history = 2131755105;
    public static int clear_history_confirmation = 2131755106;
    public static int close = 2131755108;
    public static int continue_button = 2131755130;
    public static int continuing_coverage_hint = 2131755132;
    public static int error_saving = 2131755153;
    public static int history_cleared = 2131755181;
    public static int history_item_title = 2131755182;
    public static int live = 2131755191;
    public static int loading_from = 2131755193;
    public static int me_section_title = 2131755229;
    public static int network_failure = 2131755297;
    public static int network_failure_first_run = 2131755298;
    public static int network_failure_live_audio = 2131755299;
    public static int no_app_found = 2131755304;
    public static int notification_system_settings = 2131755308;
    public static int notification_url_failure = 2131755309;
    public static int pref_debug_ads = 2131755371;
    public static int pref_key_about = 2131755374;
    public static int pref_key_ad_choices = 2131755375;
    public static int pref_key_analytics_log = 2131755376;
    public static int pref_key_ca_privacy = 2131755377;
    public static int pref_key_donotsell = 2131755380;
    public static int pref_key_enable_debug = 2131755381;
    public static int pref_key_history = 2131755383;
    public static int pref_key_home = 2131755384;
    public static int pref_key_launch_about = 2131755385;
    public static int pref_key_launch_debug = 2131755386;
    public static int pref_key_launch_font_sizer = 2131755387;
    public static int pref_key_launch_notifications = 2131755388;
    public static int pref_key_load_test_appconfig = 2131755389;
    public static int pref_key_nielsen = 2131755390;
    public static int pref_key_notifications = 2131755391;
    public static int pref_key_privacy = 2131755394;
    public static int pref_key_quiet_time = 2131755395;
    public static int pref_key_quiet_time_end = 2131755396;
    public static int pref_key_quiet_time_start = 2131755397;
    public static int pref_key_rate_app = 2131755398;
    public static int pref_key_reset_database = 2131755399;
    public static int pref_key_reset_etags = 2131755400;
    public static int pref_key_save_db = 2131755401;
    public static int pref_key_saved = 2131755402;
    public static int pref_key_search = 2131755403;
    public static int pref_key_send_feedback = 2131755404;
    public static int pref_key_share_app = 2131755405;
    public static int pref_key_terms_of_service = 2131755407;
    public static int pref_key_text_size_tile = 2131755408;
    public static int pref_key_title = 2131755409;
    public static int pref_key_ua_channelid = 2131755412;
    public static int pref_key_ua_subscribed_tags = 2131755413;
    public static int pref_title_disable_debug_ads = 2131755427;
    public static int pref_title_enable_debug_ads = 2131755428;
    public static int removed = 2131755446;
    public static int saved = 2131755455;
    public static int saved_item_title = 2131755456;
    public static int set = 2131755466;
    public static int settings_item_title = 2131755467;
    public static int share = 2131755468;
    public static int slideshow_size_template = 2131755471;
    public static int template_asset_path = 2131755498;
    public static int unable_to_clear_history = 2131755593;
    public static int unable_to_load = 2131755594;
    public static int up_next_html_template = 2131755595;

    private string() { }
  }

  public static final class style {
    public static int Animation_Popup = 2131820553;

    private style() { }
  }

  public static final class styleable {
    public static int[] ActionBar = {
      2130968654, 2130968661, 2130968662, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914,
      2130968915, 2130968956, 2130968986, 2130968987, 2130969021, 2130969136, 2130969143, 2130969149,
      2130969150, 2130969154, 2130969174, 2130969199, 2130969322, 2130969445, 2130969503, 2130969522,
      2130969523, 2130969653, 2130969657, 2130969791, 2130969804
    };
    public static int[] ActionBarLayout = {
      16842931
    };
    public static int[] ActionMenuItemView = {
      16843071
    };
    public static int[] ActionMenuView = {};
    public static int[] ActionMode = {
      2130968654, 2130968661, 2130968844, 2130969136, 2130969657, 2130969804
    };
    public static int[] ActivityChooserView = {
      2130969047, 2130969181
    };
    public static int[] AdsAttrs = {
      2130968617, 2130968618, 2130968619
    };
    public static int[] AirshipWebView = {
      2130969405
    };
    public static int[] AlertDialog = {
      16842994, 2130968715, 2130968716, 2130969311, 2130969312, 2130969441, 2130969598, 2130969602
    };
    public static int[] AnimatedStateListDrawableCompat = {
      16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static int[] AnimatedStateListDrawableItem = {
      16842960, 16843161
    };
    public static int[] AnimatedStateListDrawableTransition = {
      16843161, 16843849, 16843850, 16843851
    };
    public static int[] AppBarLayout = {
      16842964, 16843919, 16844096, 2130969021, 2130969048, 2130969301, 2130969302, 2130969642
    };
    public static int[] AppBarLayoutStates = {
      2130969635, 2130969636, 2130969638, 2130969639
    };
    public static int[] AppBarLayout_Layout = {
      2130969297, 2130969298, 2130969299
    };
    public static int[] AppCompatEmojiHelper = {};
    public static int[] AppCompatImageView = {
      16843033, 2130969626, 2130969789, 2130969790
    };
    public static int[] AppCompatSeekBar = {
      16843074, 2130969785, 2130969786, 2130969787
    };
    public static int[] AppCompatTextHelper = {
      16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    public static int[] AppCompatTextView = {
      16842804, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652, 2130969000, 2130969001,
      2130969002, 2130969003, 2130969005, 2130969006, 2130969007, 2130969008, 2130969025, 2130969082,
      2130969113, 2130969122, 2130969226, 2130969304, 2130969705, 2130969760
    };
    public static int[] AppCompatTheme = {
      16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
      2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
      2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
      2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
      2130968609, 2130968610, 2130968615, 2130968624, 2130968625, 2130968626, 2130968627, 2130968647,
      2130968690, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968718, 2130968719,
      2130968791, 2130968801, 2130968857, 2130968858, 2130968859, 2130968861, 2130968862, 2130968863,
      2130968864, 2130968881, 2130968883, 2130968894, 2130968926, 2130968977, 2130968982, 2130968983,
      2130968989, 2130968994, 2130969012, 2130969013, 2130969017, 2130969018, 2130969020, 2130969149,
      2130969168, 2130969307, 2130969308, 2130969309, 2130969310, 2130969313, 2130969314, 2130969315,
      2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969475, 2130969476,
      2130969477, 2130969502, 2130969504, 2130969530, 2130969532, 2130969533, 2130969534, 2130969564,
      2130969574, 2130969576, 2130969577, 2130969614, 2130969615, 2130969669, 2130969728, 2130969730,
      2130969731, 2130969732, 2130969734, 2130969735, 2130969736, 2130969737, 2130969748, 2130969749,
      2130969808, 2130969809, 2130969811, 2130969812, 2130969861, 2130969876, 2130969877, 2130969878,
      2130969879, 2130969880, 2130969881, 2130969882, 2130969883, 2130969884, 2130969885
    };
    public static int[] AppDataSearch = {};
    public static int[] AspectRatioFrameLayout = {
      2130969842, 2130969843
    };
    public static int[] AspectRatioImageView = {
      2130969535, 2130969536
    };
    public static int[] BackgroundStyle = {
      16843534, 2130969576
    };
    public static int[] Badge = {
      2130968655, 2130968665, 2130968666, 2130968668, 2130968669, 2130968670, 2130969151, 2130969152,
      2130969370, 2130969454, 2130969859, 2130969860
    };
    public static int[] BaseProgressIndicator = {
      16843065, 2130969141, 2130969176, 2130969401, 2130969590, 2130969592, 2130969820, 2130969823,
      2130969825
    };
    public static int[] BottomAppBar = {
      2130968663, 2130969021, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969144,
      2130969444, 2130969468, 2130969470, 2130969471
    };
    public static int[] BottomNavigationView = {
      16843072, 2130969193
    };
    public static int[] BottomSheetBehavior_Layout = {
      16843039, 16843040, 16843840, 2130968663, 2130968677, 2130968678, 2130968679, 2130968680,
      2130968681, 2130968683, 2130968684, 2130968685, 2130969129, 2130969327, 2130969328, 2130969329,
      2130969468, 2130969470, 2130969471, 2130969474, 2130969583, 2130969586
    };
    public static int[] ButtonBarLayout = {
      2130968632
    };
    public static int[] Capability = {
      2130969529, 2130969588
    };
    public static int[] CardView = {
      16843071, 16843072, 2130968722, 2130968723, 2130968724, 2130968726, 2130968727, 2130968728,
      2130968916, 2130968917, 2130968919, 2130968920, 2130968922
    };
    public static int[] Carousel = {
      2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737,
      2130968738, 2130968739
    };
    public static int[] CastExpandedController = {
      2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968750,
      2130968753, 2130968754, 2130968755, 2130968756, 2130968760, 2130968765, 2130968768, 2130968769,
      2130968770, 2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778,
      2130968780, 2130968781, 2130968782
    };
    public static int[] CastIntroOverlay = {
      2130968748, 2130968749, 2130968751, 2130968752, 2130968759, 2130968784
    };
    public static int[] CastMiniController = {
      2130968747, 2130968750, 2130968753, 2130968754, 2130968760, 2130968762, 2130968763, 2130968764,
      2130968766, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968779, 2130968780,
      2130968781, 2130968782, 2130968783, 2130968784
    };
    public static int[] CheckBoxPreference = {
      16843247, 16843248, 16843249, 2130968985, 2130969663, 2130969664
    };
    public static int[] CheckedTextView = {
      16843016, 2130968788, 2130968789, 2130968790
    };
    public static int[] Chip = {
      16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968794,
      2130968795, 2130968799, 2130968800, 2130968802, 2130968803, 2130968804, 2130968806, 2130968807,
      2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968817, 2130968818, 2130968819,
      2130968821, 2130968837, 2130968838, 2130968839, 2130968840, 2130968841, 2130968842, 2130968843,
      2130969037, 2130969142, 2130969155, 2130969160, 2130969547, 2130969583, 2130969586, 2130969594,
      2130969750, 2130969765
    };
    public static int[] ChipGroup = {
      2130968793, 2130968813, 2130968814, 2130968815, 2130969578, 2130969603, 2130969605
    };
    public static int[] CircularProgressIndicator = {
      2130969177, 2130969179, 2130969180
    };
    public static int[] ClockFaceView = {
      2130968833, 2130968836
    };
    public static int[] ClockHandView = {
      2130968834, 2130969358, 2130969579
    };
    public static int[] CollapsingToolbarLayout = {
      2130968848, 2130968849, 2130968850, 2130968924, 2130969050, 2130969051, 2130969052, 2130969053,
      2130969054, 2130969055, 2130969056, 2130969057, 2130969066, 2130969124, 2130969373, 2130969557,
      2130969559, 2130969643, 2130969791, 2130969793, 2130969794, 2130969801, 2130969807
    };
    public static int[] CollapsingToolbarLayout_Layout = {
      2130969235, 2130969236
    };
    public static int[] ColorStateListItem = {
      16843173, 16843551, 16844359, 2130968633, 2130969222
    };
    public static int[] CompoundButton = {
      16843015, 2130968713, 2130968720, 2130968721
    };
    public static int[] Constraint = {
      16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
      16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553,
      16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701,
      16843702, 16843770, 16843840, 2130968637, 2130968638, 2130968672, 2130968673, 2130968674,
      2130968786, 2130968902, 2130968903, 2130968999, 2130969093, 2130969094, 2130969095, 2130969096,
      2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104,
      2130969105, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969132, 2130969237,
      2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245,
      2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253,
      2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261,
      2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269,
      2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277,
      2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969284, 2130969285, 2130969286,
      2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969295, 2130969300,
      2130969435, 2130969436, 2130969485, 2130969494, 2130969500, 2130969524, 2130969525, 2130969526,
      2130969828, 2130969830, 2130969832, 2130969866
    };
    public static int[] ConstraintLayout_Layout = {
      16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996,
      16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040,
      16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091,
      16844092, 2130968672, 2130968673, 2130968674, 2130968786, 2130968825, 2130968826, 2130968827,
      2130968828, 2130968829, 2130968899, 2130968902, 2130968903, 2130969093, 2130969094, 2130969095,
      2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103,
      2130969104, 2130969105, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969132,
      2130969229, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243,
      2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251,
      2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259,
      2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267,
      2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275,
      2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969284,
      2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292,
      2130969295, 2130969296, 2130969300
    };
    public static int[] ConstraintLayout_ReactiveGuide = {
      2130969537, 2130969538, 2130969539, 2130969540
    };
    public static int[] ConstraintLayout_placeholder = {
      2130968905, 2130969499
    };
    public static int[] ConstraintOverride = {
      16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
      16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553,
      16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701,
      16843702, 16843770, 16843840, 2130968637, 2130968638, 2130968672, 2130968673, 2130968674,
      2130968786, 2130968902, 2130968999, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097,
      2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
      2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969132, 2130969237, 2130969238,
      2130969239, 2130969243, 2130969247, 2130969248, 2130969249, 2130969252, 2130969253, 2130969254,
      2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262,
      2130969263, 2130969266, 2130969271, 2130969272, 2130969275, 2130969276, 2130969277, 2130969278,
      2130969279, 2130969280, 2130969281, 2130969282, 2130969284, 2130969285, 2130969286, 2130969287,
      2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969295, 2130969300, 2130969435,
      2130969436, 2130969437, 2130969485, 2130969494, 2130969500, 2130969524, 2130969525, 2130969526,
      2130969828, 2130969830, 2130969832, 2130969866
    };
    public static int[] ConstraintSet = {
      16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
      16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551,
      16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
      16843560, 16843701, 16843702, 16843770, 16843840, 2130968637, 2130968638, 2130968672,
      2130968673, 2130968674, 2130968786, 2130968898, 2130968902, 2130968903, 2130968976, 2130968999,
      2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100,
      2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969107, 2130969108, 2130969109,
      2130969110, 2130969111, 2130969132, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241,
      2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249,
      2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969256, 2130969257, 2130969258,
      2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266,
      2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274,
      2130969275, 2130969276, 2130969277, 2130969279, 2130969280, 2130969281, 2130969282, 2130969284,
      2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292,
      2130969295, 2130969300, 2130969435, 2130969436, 2130969485, 2130969494, 2130969500, 2130969526,
      2130969830, 2130969832
    };
    public static int[] CoordinatorLayout = {
      2130969221, 2130969641
    };
    public static int[] CoordinatorLayout_Layout = {
      16842931, 2130969232, 2130969233, 2130969234, 2130969283, 2130969293, 2130969294
    };
    public static int[] Corpus = {
      2130968923, 2130968939, 2130968940, 2130968995, 2130969487, 2130969555, 2130969580, 2130969837
    };
    public static int[] CustomAttribute = {
      2130968645, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968957,
      2130968958, 2130968959, 2130969398
    };
    public static int[] CustomCastTheme = {
      2130968757, 2130968761, 2130968767
    };
    public static int[] DialogPreference = {
      16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130968978, 2130968979,
      2130968980, 2130968984, 2130969449, 2130969505
    };
    public static int[] DrawerArrowToggle = {
      2130968643, 2130968644, 2130968671, 2130968856, 2130969004, 2130969128, 2130969613, 2130969773
    };
    public static int[] DrawerLayout = {
      2130969021
    };
    public static int[] EMVideoView = {
      2130968965
    };
    public static int[] EditTextPreference = {
      2130969854
    };
    public static int ExpandableContainer_contentFrameId = 0;
    public static int[] ExpandableContainer = {
      2130968909
    };
    public static int[] ExtendedFloatingActionButton = {
      2130968847, 2130969021, 2130969058, 2130969142, 2130969594, 2130969599
    };
    public static int[] ExtendedFloatingActionButton_Behavior_Layout = {
      2130968675, 2130968676
    };
    public static int[] FeatureParam = {
      2130969478, 2130969479
    };
    public static int[] FloatingActionButton = {
      16842766, 2130968663, 2130968664, 2130968689, 2130969021, 2130969037, 2130969072, 2130969073,
      2130969142, 2130969153, 2130969372, 2130969520, 2130969547, 2130969583, 2130969586, 2130969594,
      2130969852
    };
    public static int[] FloatingActionButton_Behavior_Layout = {
      2130968675
    };
    public static int[] FlowLayout = {
      2130969210, 2130969305
    };
    public static int[] FontFamily = {
      2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120
    };
    public static int[] FontFamilyFont = {
      16844082, 16844083, 16844095, 16844143, 16844144, 2130969112, 2130969121, 2130969122,
      2130969123, 2130969838
    };
    public static int[] ForegroundLinearLayout = {
      16843017, 16843264, 2130969125
    };
    public static int[] Fragment = {
      16842755, 16842960, 16842961
    };
    public static int[] FragmentContainerView = {
      16842755, 16842961
    };
    public static int[] GlobalSearch = {
      2130968967, 2130968968, 2130968969, 2130969560, 2130969563, 2130969582
    };
    public static int[] GlobalSearchCorpus = {
      2130968631
    };
    public static int[] GlobalSearchSection = {
      2130969567, 2130969570
    };
    public static int GlowingFloatingActionButton_glowViewId = 0;
    public static int[] GlowingFloatingActionButton = {
      2130969130
    };
    public static int[] GradientColor = {
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
      16844049, 16844050, 16844051
    };
    public static int[] GradientColorItem = {
      16843173, 16844052
    };
    public static int[] IMECorpus = {
      2130969183, 2130969611, 2130969805, 2130969855, 2130969856, 2130969857
    };
    public static int[] ImageFilterView = {
      2130968635, 2130968686, 2130968707, 2130968925, 2130968947, 2130969169, 2130969170, 2130969171,
      2130969172, 2130969466, 2130969549, 2130969550, 2130969551, 2130969868
    };
    public static int[] Insets = {
      2130969327, 2130969328, 2130969329, 2130969468, 2130969470, 2130969471, 2130969474
    };
    public static int[] KeyAttribute = {
      16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
      16843560, 16843770, 16843840, 2130968949, 2130969127, 2130969435, 2130969437, 2130969828,
      2130969830, 2130969832
    };
    public static int[] KeyCycle = {
      16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
      16843770, 16843840, 2130968949, 2130969127, 2130969435, 2130969437, 2130969830, 2130969832,
      2130969870, 2130969871, 2130969872, 2130969873, 2130969874
    };
    public static int[] KeyFrame = {};
    public static int[] KeyFramesAcceleration = {};
    public static int[] KeyFramesVelocity = {};
    public static int[] KeyPosition = {
      2130968949, 2130968999, 2130969127, 2130969219, 2130969437, 2130969485, 2130969488, 2130969489,
      2130969490, 2130969491, 2130969606, 2130969830
    };
    public static int[] KeyTimeCycle = {
      16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
      16843770, 16843840, 2130968949, 2130969127, 2130969435, 2130969437, 2130969830, 2130969832,
      2130969869, 2130969870, 2130969871, 2130969872, 2130969873
    };
    public static int[] KeyTrigger = {
      2130969127, 2130969437, 2130969438, 2130969439, 2130969456, 2130969458, 2130969459, 2130969834,
      2130969835, 2130969836, 2130969863, 2130969864, 2130969865
    };
    public static int[] Layout = {
      16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
      16843702, 2130968672, 2130968673, 2130968674, 2130968786, 2130968902, 2130968903, 2130969132,
      2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244,
      2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252,
      2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260,
      2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268,
      2130969269, 2130969270, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277,
      2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969284, 2130969285, 2130969286,
      2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969295, 2130969300,
      2130969371, 2130969375, 2130969400, 2130969404
    };
    public static int[] LinearLayoutCompat = {
      16842927, 16842948, 16843046, 16843047, 16843048, 2130968987, 2130968992, 2130969377,
      2130969593
    };
    public static int[] LinearLayoutCompat_Layout = {
      16842931, 16842996, 16842997, 16843137
    };
    public static int[] LinearProgressIndicator = {
      2130969173, 2130969178
    };
    public static int[] ListPopupWindow = {
      16843436, 16843437
    };
    public static int[] ListPreference = {
      16842930, 16843256, 2130969038, 2130969039, 2130969854
    };
    public static int[] LoadingImageView = {
      2130968822, 2130969166, 2130969167
    };
    public static int[] MaterialAlertDialog = {
      2130968656, 2130968657, 2130968658, 2130968659
    };
    public static int[] MaterialAlertDialogTheme = {
      2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335
    };
    public static int[] MaterialAutoCompleteTextView = {
      16843296, 2130969600, 2130969601
    };
    public static int[] MaterialButton = {
      16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968663, 2130968664,
      2130968933, 2130969021, 2130969154, 2130969156, 2130969157, 2130969158, 2130969161, 2130969162,
      2130969547, 2130969583, 2130969586, 2130969644, 2130969645
    };
    public static int[] MaterialButtonToggleGroup = {
      2130968792, 2130969578, 2130969605
    };
    public static int[] MaterialCalendar = {
      16843277, 2130968960, 2130968961, 2130968962, 2130968963, 2130969452, 2130969531, 2130969886,
      2130969887, 2130969888
    };
    public static int[] MaterialCalendarItem = {
      16843191, 16843192, 16843193, 16843194, 2130969191, 2130969203, 2130969204, 2130969211,
      2130969212, 2130969216
    };
    public static int[] MaterialCardView = {
      16843237, 2130968725, 2130968794, 2130968796, 2130968797, 2130968798, 2130968799, 2130969547,
      2130969583, 2130969586, 2130969637, 2130969644, 2130969645
    };
    public static int[] MaterialCheckBox = {
      2130968720, 2130968785, 2130969853
    };
    public static int[] MaterialDivider = {
      2130968988, 2130968990, 2130968991, 2130968993, 2130969227
    };
    public static int[] MaterialRadioButton = {
      2130968720, 2130969853
    };
    public static int[] MaterialShape = {
      2130969583, 2130969586
    };
    public static int[] MaterialTextAppearance = {
      16843958, 16844159, 2130969304
    };
    public static int[] MaterialTextView = {
      16842804, 16844159, 2130969304
    };
    public static int[] MaterialTimePicker = {
      2130968835, 2130969220
    };
    public static int[] MaterialToolbar = {
      2130969323, 2130969325, 2130969444, 2130969654, 2130969792
    };
    public static int[] MaxHeightFrameLayout = {
      2130969371
    };
    public static int MaxHeightFrameLayout_maxHeight = 0;
    public static int[] MediaRouteButton = {
      16843071, 16843072, 2130969064, 2130969065, 2130969381
    };
    public static int[] MenuGroup = {
      16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    public static int[] MenuItem = {
      16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
      16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613,
      2130968634, 2130968906, 2130969161, 2130969162, 2130969455, 2130969591, 2130969814
    };
    public static int[] MenuView = {
      16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969519, 2130969646
    };
    public static int[] MockView = {
      2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411
    };
    public static int[] Motion = {
      2130968637, 2130968638, 2130968999, 2130969434, 2130969436, 2130969485, 2130969524, 2130969525,
      2130969526, 2130969830
    };
    public static int[] MotionEffect = {
      2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431
    };
    public static int[] MotionHelper = {
      2130969457, 2130969460
    };
    public static int[] MotionLabel = {
      16842901, 16842902, 16842903, 16842904, 16842927, 16843087, 16843108, 16843692, 16844085,
      2130968687, 2130968688, 2130969553, 2130969743, 2130969744, 2130969745, 2130969746, 2130969747,
      2130969761, 2130969762, 2130969763, 2130969764, 2130969767, 2130969768, 2130969769, 2130969770
    };
    public static int[] MotionLayout = {
      2130968641, 2130968948, 2130969229, 2130969412, 2130969435, 2130969595
    };
    public static int[] MotionScene = {
      2130968966, 2130969230
    };
    public static int[] MotionTelltales = {
      2130969702, 2130969703, 2130969704
    };
    public static int[] MultiSelectListPreference = {
      16842930, 16843256, 2130969038, 2130969039
    };
    public static int[] NBCCollapsingToolbarLayout = {
      2130968964
    };
    public static int NBCCollapsingToolbarLayout_decorViewsId = 0;
    public static int[] NBCImageView = {
      2130968621, 2130968622, 2130968623
    };
    public static int[] NBCResizableTextView = {
      2130969376
    };
    public static int NBCResizableTextView_maximumTextSize = 0;
    public static int[] NBCTextView = {
      2130969448, 2130969766
    };
    public static int[] NavigationBarActiveIndicator = {
      16843093, 16843097, 16843173, 2130969326, 2130969583
    };
    public static int[] NavigationBarView = {
      2130968663, 2130969021, 2130969189, 2130969190, 2130969195, 2130969196, 2130969200, 2130969201,
      2130969202, 2130969214, 2130969215, 2130969216, 2130969225, 2130969394
    };
    public static int[] NavigationRailView = {
      2130969135, 2130969198, 2130969395, 2130969468, 2130969474
    };
    public static int[] NavigationView = {
      16842931, 16842964, 16842973, 16843039, 2130968692, 2130968990, 2130968991, 2130969010,
      2130969021, 2130969135, 2130969190, 2130969192, 2130969194, 2130969195, 2130969196, 2130969197,
      2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
      2130969213, 2130969216, 2130969217, 2130969394, 2130969583, 2130969586, 2130969647, 2130969648,
      2130969649, 2130969650, 2130969815
    };
    public static int[] OnClick = {
      2130968832, 2130969701
    };
    public static int[] OnSwipe = {
      2130968646, 2130968996, 2130968997, 2130968998, 2130969303, 2130969367, 2130969374, 2130969440,
      2130969450, 2130969462, 2130969548, 2130969621, 2130969622, 2130969623, 2130969624, 2130969625,
      2130969816, 2130969817, 2130969818
    };
    public static int[] PopupWindow = {
      16843126, 16843465, 2130969465
    };
    public static int[] PopupWindowBackgroundState = {
      2130969634
    };
    public static int[] Preference = {
      16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241,
      16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129,
      2130968628, 2130968630, 2130968972, 2130968975, 2130969026, 2130969028, 2130969126, 2130969154,
      2130969159, 2130969188, 2130969218, 2130969228, 2130969463, 2130969493, 2130969575, 2130969589,
      2130969604, 2130969662, 2130969791, 2130969875
    };
    public static int[] PreferenceFragment = {
      16842994, 16843049, 16843050, 2130968629
    };
    public static int[] PreferenceFragmentCompat = {
      16842994, 16843049, 16843050, 2130968629
    };
    public static int[] PreferenceGroup = {
      16843239, 2130969182, 2130969464
    };
    public static int[] PreferenceImageView = {
      16843039, 16843040, 2130969371, 2130969375
    };
    public static int[] PreferenceTheme = {
      2130968787, 2130968981, 2130969014, 2130969019, 2130969506, 2130969507, 2130969508,
      2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515,
      2130969573, 2130969667, 2130969668
    };
    public static int[] PropertySet = {
      16842972, 16843551, 2130969271, 2130969435, 2130969866
    };
    public static int[] RadialViewGroup = {
      2130969358
    };
    public static int[] RangeSlider = {
      2130969402, 2130969858
    };
    public static int[] RecycleListView = {
      2130969467, 2130969473
    };
    public static int[] RecyclerView = {
      16842948, 16842987, 16842993, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078,
      2130969231, 2130969546, 2130969612, 2130969627
    };
    public static int[] ScrimInsetsFrameLayout = {
      2130969184
    };
    public static int[] ScrollingViewBehavior_Layout = {
      2130968682
    };
    public static int[] SearchView = {
      16842970, 16843039, 16843296, 16843364, 2130968837, 2130968897, 2130968970, 2130969131,
      2130969163, 2130969228, 2130969527, 2130969528, 2130969561, 2130969562, 2130969651, 2130969661,
      2130969867
    };
    public static int[] Section = {
      2130969175, 2130969453, 2130969554, 2130969568, 2130969569, 2130969571, 2130969652
    };
    public static int[] SectionFeature = {
      2130969079
    };
    public static int[] SeekBarPreference = {
      16842994, 16843062, 2130968620, 2130969399, 2130969572, 2130969596, 2130969849
    };
    public static int[] ShapeAppearance = {
      2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968934, 2130968935, 2130968936,
      2130968937, 2130968938
    };
    public static int[] ShapeableImageView = {
      2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130969583,
      2130969586, 2130969644, 2130969645
    };
    public static int[] SignInButton = {
      2130968717, 2130968887, 2130969556
    };
    public static int[] Slider = {
      16842766, 16842788, 16843078, 16843486, 16843487, 2130969133, 2130969134, 2130969223,
      2130969224, 2130969774, 2130969775, 2130969776, 2130969777, 2130969778, 2130969782, 2130969783,
      2130969784, 2130969788, 2130969820, 2130969821, 2130969822, 2130969824
    };
    public static int[] Snackbar = {
      2130969608, 2130969609, 2130969610
    };
    public static int[] SnackbarLayout = {
      16843039, 2130968612, 2130968639, 2130968660, 2130968663, 2130968664, 2130969021, 2130969368
    };
    public static int[] Spinner = {
      16842930, 16843126, 16843131, 16843362, 2130969503
    };
    public static int[] State = {
      16842960, 2130968904
    };
    public static int[] StateListDrawable = {
      16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static int[] StateListDrawableItem = {
      16843161
    };
    public static int[] StateSet = {
      2130968971
    };
    public static int[] States = {
      2130969847
    };
    public static int[] SwitchCompat = {
      16843044, 16843045, 16843074, 2130969597, 2130969620, 2130969665, 2130969666, 2130969670,
      2130969779, 2130969780, 2130969781, 2130969819, 2130969826, 2130969827
    };
    public static int[] SwitchMaterial = {
      2130969853
    };
    public static int[] SwitchPreference = {
      16843247, 16843248, 16843249, 16843627, 16843628, 2130968985, 2130969663, 2130969664,
      2130969671, 2130969672
    };
    public static int[] SwitchPreferenceCompat = {
      16843247, 16843248, 16843249, 16843627, 16843628, 2130968985, 2130969663, 2130969664,
      2130969671, 2130969672
    };
    public static int[] TabItem = {
      16842754, 16842994, 16843087
    };
    public static int[] TabLayout = {
      2130969673, 2130969674, 2130969675, 2130969676, 2130969677, 2130969678, 2130969679, 2130969680,
      2130969681, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969688,
      2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969694, 2130969696, 2130969698,
      2130969699, 2130969700
    };
    public static int[] TextAppearance = {
      16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
      16843107, 16843108, 16843692, 16844165, 2130969113, 2130969122, 2130969705, 2130969760
    };
    public static int[] TextEffects = {
      16842901, 16842902, 16842903, 16843087, 16843105, 16843106, 16843107, 16843108,
      16843692, 2130968687, 2130968688, 2130969751, 2130969761, 2130969762
    };
    public static int[] TextInputEditText = {
      2130969755
    };
    public static int[] TextInputLayout = {
      16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968696,
      2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704,
      2130968705, 2130968706, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946,
      2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969040, 2130969041,
      2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969049, 2130969137, 2130969138,
      2130969139, 2130969140, 2130969145, 2130969146, 2130969147, 2130969148, 2130969480, 2130969481,
      2130969482, 2130969483, 2130969484, 2130969496, 2130969497, 2130969498, 2130969516, 2130969517,
      2130969518, 2130969583, 2130969586, 2130969629, 2130969630, 2130969631, 2130969632, 2130969633,
      2130969658, 2130969659, 2130969660
    };
    public static int[] ThemeEnforcement = {
      16842804, 2130969035, 2130969036
    };
    public static int[] ToggleImageButton = {
      2130968907, 2130968908, 2130969640, 2130969806
    };
    public static int[] Toolbar = {
      16842927, 16843072, 2130968714, 2130968845, 2130968846, 2130968910, 2130968911, 2130968912,
      2130968913, 2130968914, 2130968915, 2130969322, 2130969324, 2130969369, 2130969394, 2130969442,
      2130969443, 2130969503, 2130969653, 2130969655, 2130969656, 2130969791, 2130969795, 2130969796,
      2130969797, 2130969798, 2130969799, 2130969800, 2130969802, 2130969803
    };
    public static int[] Tooltip = {
      16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968663
    };
    public static int[] Transform = {
      16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
      16843560, 16843770, 16843840, 2130969828
    };
    public static int[] Transition = {
      16842960, 2130968653, 2130968900, 2130968901, 2130969015, 2130969230, 2130969432, 2130969485,
      2130969628, 2130969829, 2130969831
    };
    public static int[] UrbanAirshipActionButton = {
      16842753, 16842754
    };
    public static int[] UrbanAirshipLayout = {
      2130969850, 2130969851
    };
    public static int[] Variant = {
      2130968904, 2130969542, 2130969543, 2130969544, 2130969545
    };
    public static int[] View = {
      16842752, 16842970, 2130969469, 2130969472, 2130969771
    };
    public static int[] ViewBackgroundHelper = {
      16842964, 2130968663, 2130968664
    };
    public static int[] ViewPager2 = {
      16842948
    };
    public static int[] ViewStubCompat = {
      16842960, 16842994, 16842995
    };
    public static int[] ViewTransition = {
      16842960, 2130968576, 2130968577, 2130968831, 2130969015, 2130969164, 2130969165, 2130969432,
      2130969437, 2130969461, 2130969485, 2130969581, 2130969829, 2130969848, 2130969862
    };
    public static int[] include = {
      2130968899
    };
    public static int[] scaleStyle = {
      2130969552
    };
    public static int[] tw__TweetView = {
      2130969839, 2130969840, 2130969841, 2130969844, 2130969845, 2130969846
    };

    private styleable() { }
  }

  public static final class xml {
    public static int about_preferences = 2131951616;
    public static int debug_preference = 2131951618;
    public static int dev_preferences = 2131951619;
    public static int notification_preferences = 2131951622;
    public static int preferences = 2131951623;

    private xml() { }
  }
}
