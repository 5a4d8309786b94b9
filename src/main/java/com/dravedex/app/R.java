package com.dravedex.app;

public final class R {
  private R() {
  }

  public static final class color {
    public static int cw_blue = 0x7f030008;

    public static int cw_navy = 0x7f030009;

    public static int cw_splash = 0x7f03000a;

    public static int cw_window = 0x7f03000b;

    private color() {
    }
  }

  public static final class drawable {
    public static int art_hero_kid = 0x7f050003;

    public static int art_robot = 0x7f050004;

    public static int cw_ic_account_circle = 0x7f050007;

    public static int cw_ic_add = 0x7f050008;

    public static int cw_ic_arrow_back = 0x7f050009;

    public static int cw_ic_auto_awesome = 0x7f05000a;

    public static int cw_ic_badge = 0x7f05000b;

    public static int cw_ic_bolt = 0x7f05000c;

    public static int cw_ic_cake = 0x7f05000d;

    public static int cw_ic_calculate = 0x7f05000e;

    public static int cw_ic_casino = 0x7f05000f;

    public static int cw_ic_celebration = 0x7f050010;

    public static int cw_ic_chat = 0x7f050011;

    public static int cw_ic_check = 0x7f050012;

    public static int cw_ic_check_circle = 0x7f050013;

    public static int cw_ic_chevron_right = 0x7f050014;

    public static int cw_ic_close = 0x7f050015;

    public static int cw_ic_code = 0x7f050016;

    public static int cw_ic_content_copy = 0x7f050017;

    public static int cw_ic_dark_mode = 0x7f050018;

    public static int cw_ic_dashboard = 0x7f050019;

    public static int cw_ic_delete = 0x7f05001a;

    public static int cw_ic_description = 0x7f05001b;

    public static int cw_ic_download = 0x7f05001c;

    public static int cw_ic_edit = 0x7f05001d;

    public static int cw_ic_emoji_events = 0x7f05001e;

    public static int cw_ic_error = 0x7f05001f;

    public static int cw_ic_expand_more = 0x7f050020;

    public static int cw_ic_extension = 0x7f050021;

    public static int cw_ic_face = 0x7f050022;

    public static int cw_ic_family_restroom = 0x7f050023;

    public static int cw_ic_favorite = 0x7f050024;

    public static int cw_ic_folder = 0x7f050025;

    public static int cw_ic_fullscreen = 0x7f050026;

    public static int cw_ic_gavel = 0x7f050027;

    public static int cw_ic_groups = 0x7f050028;

    public static int cw_ic_help = 0x7f050029;

    public static int cw_ic_home = 0x7f05002a;

    public static int cw_ic_hourglass_top = 0x7f05002b;

    public static int cw_ic_info = 0x7f05002c;

    public static int cw_ic_key = 0x7f05002d;

    public static int cw_ic_keyboard_tab = 0x7f05002e;

    public static int cw_ic_language = 0x7f05002f;

    public static int cw_ic_leaderboard = 0x7f050030;

    public static int cw_ic_light_mode = 0x7f050031;

    public static int cw_ic_lightbulb = 0x7f050032;

    public static int cw_ic_local_fire_department = 0x7f050033;

    public static int cw_ic_lock = 0x7f050034;

    public static int cw_ic_logout = 0x7f050035;

    public static int cw_ic_mail = 0x7f050036;

    public static int cw_ic_memory = 0x7f050037;

    public static int cw_ic_menu_book = 0x7f050038;

    public static int cw_ic_military_tech = 0x7f050039;

    public static int cw_ic_notifications = 0x7f05003a;

    public static int cw_ic_open_in_new = 0x7f05003b;

    public static int cw_ic_palette = 0x7f05003c;

    public static int cw_ic_person = 0x7f05003d;

    public static int cw_ic_person_add = 0x7f05003e;

    public static int cw_ic_play_arrow = 0x7f05003f;

    public static int cw_ic_policy = 0x7f050040;

    public static int cw_ic_privacy_tip = 0x7f050041;

    public static int cw_ic_quiz = 0x7f050042;

    public static int cw_ic_radio_button_unchecked = 0x7f050043;

    public static int cw_ic_refresh = 0x7f050044;

    public static int cw_ic_rocket_launch = 0x7f050045;

    public static int cw_ic_save = 0x7f050046;

    public static int cw_ic_schedule = 0x7f050047;

    public static int cw_ic_school = 0x7f050048;

    public static int cw_ic_send = 0x7f050049;

    public static int cw_ic_settings = 0x7f05004a;

    public static int cw_ic_share = 0x7f05004b;

    public static int cw_ic_shield = 0x7f05004c;

    public static int cw_ic_smart_toy = 0x7f05004d;

    public static int cw_ic_star = 0x7f05004e;

    public static int cw_ic_stop = 0x7f05004f;

    public static int cw_ic_swords = 0x7f050050;

    public static int cw_ic_timer = 0x7f050051;

    public static int cw_ic_trending_up = 0x7f050052;

    public static int cw_ic_undo = 0x7f050053;

    public static int cw_ic_verified_user = 0x7f050054;

    public static int cw_ic_visibility = 0x7f050055;

    public static int cw_ic_volume_up = 0x7f050056;

    public static int cw_ic_wifi_off = 0x7f050057;

    public static int cw_logo = 0x7f050058;

    public static int ic_launcher_background = 0x7f05005f;

    public static int ic_launcher_foreground = 0x7f050060;

    public static int ic_splash = 0x7f050061;

    private drawable() {
    }
  }

  public static final class font {
    public static int fraunces_600 = 0x7f060000;

    public static int fraunces_700 = 0x7f060001;

    public static int jakarta_400 = 0x7f060002;

    public static int jakarta_500 = 0x7f060003;

    public static int jakarta_600 = 0x7f060004;

    public static int jakarta_700 = 0x7f060005;

    public static int mono_500 = 0x7f060006;

    private font() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0a0000;

    public static int ic_launcher_round = 0x7f0a0001;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f0b0001;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_Dravedex = 0x7f0c0011;

    public static int Theme_Dravedex_Splash = 0x7f0c0012;

    private style() {
    }
  }

  public static final class xml {
    public static int network_security_config = 0x7f0e0001;

    private xml() {
    }
  }
}
