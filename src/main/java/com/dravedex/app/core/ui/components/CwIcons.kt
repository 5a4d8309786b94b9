/*
 * Gives bundled vector drawables role-based names, so screens pick icons by purpose rather than by
 * resource file. Each entry stores only the drawable id. The drawable is parsed when the
 * `vector()` extension passes `res` to `ImageVector.vectorResource` during composition, and
 * `CwIconView` or the `Icon` overload then draws it.
 */
package com.dravedex.app.core.ui.components

import com.dravedex.app.R

/**
 * Every icon in the app, each a [CwIcon] wrapping the `R.drawable` id of a
 * bundled vector drawable. Icons render uniformly via [CwIconView].
 */
object CwIcons {
    // Navigation / branding
    val Home = CwIcon(R.drawable.cw_ic_home)
    /**
     * Property names follow the icon's role, not the drawable file: Learn points at
     * cw_ic_menu_book and Battles at cw_ic_swords. Search by resource name when tracing where a
     * drawable is used.
     */
    val Learn = CwIcon(R.drawable.cw_ic_menu_book)
    val Battles = CwIcon(R.drawable.cw_ic_swords)
    val Ai = CwIcon(R.drawable.cw_ic_smart_toy)
    val Me = CwIcon(R.drawable.cw_ic_face)
    val Groups = CwIcon(R.drawable.cw_ic_groups)
    val Dashboard = CwIcon(R.drawable.cw_ic_dashboard)
    val School = CwIcon(R.drawable.cw_ic_school)

    // Account / auth
    val Person = CwIcon(R.drawable.cw_ic_person)
    /**
     * Account and Person are separate drawables, account_circle and person, so swapping one for
     * the other changes the rendered glyph.
     */
    val Account = CwIcon(R.drawable.cw_ic_account_circle)
    val Lock = CwIcon(R.drawable.cw_ic_lock)
    val Key = CwIcon(R.drawable.cw_ic_key)
    val Mail = CwIcon(R.drawable.cw_ic_mail)
    val Cake = CwIcon(R.drawable.cw_ic_cake)
    val Family = CwIcon(R.drawable.cw_ic_family_restroom)
    val PersonAdd = CwIcon(R.drawable.cw_ic_person_add)

    /**
     * Verified uses cw_ic_verified_user, while Shield further down is a different drawable,
     * cw_ic_shield.
     */
    val Verified = CwIcon(R.drawable.cw_ic_verified_user)

    // Navigation / arrows
    val Back = CwIcon(R.drawable.cw_ic_arrow_back)
    /**
     * Ids come from the generated R class, so renaming or deleting any referenced drawable fails
     * the build here rather than at runtime.
     */
    val ChevronRight = CwIcon(R.drawable.cw_ic_chevron_right)
    val ExpandMore = CwIcon(R.drawable.cw_ic_expand_more)
    val Close = CwIcon(R.drawable.cw_ic_close)
    val OpenInNew = CwIcon(R.drawable.cw_ic_open_in_new)
    val Undo = CwIcon(R.drawable.cw_ic_undo)

    // Status
    val CheckCircle = CwIcon(R.drawable.cw_ic_check_circle)

    // Gamification
    val Check = CwIcon(R.drawable.cw_ic_check)
    /**
     * Check here and CheckCircle above point at different files, cw_ic_check and
     * cw_ic_check_circle.
     */
    val Star = CwIcon(R.drawable.cw_ic_star)
    val Fire = CwIcon(R.drawable.cw_ic_local_fire_department)
    val Trophy = CwIcon(R.drawable.cw_ic_emoji_events)

    val Bolt = CwIcon(R.drawable.cw_ic_bolt)
    val Rocket = CwIcon(R.drawable.cw_ic_rocket_launch)
    val Sparkle = CwIcon(R.drawable.cw_ic_auto_awesome)
    /**
     * Subject icons reuse generic drawables: Maths is cw_ic_calculate and Puzzle is
     * cw_ic_extension.
     */
    val Maths = CwIcon(R.drawable.cw_ic_calculate)
    val Puzzle = CwIcon(R.drawable.cw_ic_extension)
    val Play = CwIcon(R.drawable.cw_ic_play_arrow)
    val Clock = CwIcon(R.drawable.cw_ic_schedule)
    val Bell = CwIcon(R.drawable.cw_ic_notifications)
    val Shield = CwIcon(R.drawable.cw_ic_shield)
    val Privacy = CwIcon(R.drawable.cw_ic_privacy_tip)
    val Download = CwIcon(R.drawable.cw_ic_download)
    val Edit = CwIcon(R.drawable.cw_ic_edit)
    val Delete = CwIcon(R.drawable.cw_ic_delete)
    val Gavel = CwIcon(R.drawable.cw_ic_gavel)
    val Policy = CwIcon(R.drawable.cw_ic_policy)
    val Info = CwIcon(R.drawable.cw_ic_info)
    val Logout = CwIcon(R.drawable.cw_ic_logout)
    val Palette = CwIcon(R.drawable.cw_ic_palette)
    val DarkMode = CwIcon(R.drawable.cw_ic_dark_mode)
    val LightMode = CwIcon(R.drawable.cw_ic_light_mode)
    val Chat = CwIcon(R.drawable.cw_ic_chat)
    val Help = CwIcon(R.drawable.cw_ic_help)
    val Refresh = CwIcon(R.drawable.cw_ic_refresh)
    val WifiOff = CwIcon(R.drawable.cw_ic_wifi_off)
    val Error = CwIcon(R.drawable.cw_ic_error)
    val Send = CwIcon(R.drawable.cw_ic_send)
    val Speaker = CwIcon(R.drawable.cw_ic_volume_up)
    /**
     * Dice maps to cw_ic_casino and Eye to cw_ic_visibility.
     */
    val Dice = CwIcon(R.drawable.cw_ic_casino)
    val Eye = CwIcon(R.drawable.cw_ic_visibility)
    val Code = CwIcon(R.drawable.cw_ic_code)
    val Copy = CwIcon(R.drawable.cw_ic_content_copy)
    val Share = CwIcon(R.drawable.cw_ic_share)
    val Add = CwIcon(R.drawable.cw_ic_add)

    val Leaderboard = CwIcon(R.drawable.cw_ic_leaderboard)
    val Trending = CwIcon(R.drawable.cw_ic_trending_up)
    val Celebration = CwIcon(R.drawable.cw_ic_celebration)
    val Lightbulb = CwIcon(R.drawable.cw_ic_lightbulb)
    val Save = CwIcon(R.drawable.cw_ic_save)
    val Document = CwIcon(R.drawable.cw_ic_description)
    val Globe = CwIcon(R.drawable.cw_ic_language)
    val Settings = CwIcon(R.drawable.cw_ic_settings)
    val Quiz = CwIcon(R.drawable.cw_ic_quiz)
    /**
     * Circle is backed by cw_ic_radio_button_unchecked, not by a drawable named after a circle.
     */
    val Circle = CwIcon(R.drawable.cw_ic_radio_button_unchecked)
    val Timer = CwIcon(R.drawable.cw_ic_timer)
    val Medal = CwIcon(R.drawable.cw_ic_military_tech)
    val Hourglass = CwIcon(R.drawable.cw_ic_hourglass_top)
    val Heart = CwIcon(R.drawable.cw_ic_favorite)
    val Chip = CwIcon(R.drawable.cw_ic_memory)
    val Fullscreen = CwIcon(R.drawable.cw_ic_fullscreen)
    val TabKey = CwIcon(R.drawable.cw_ic_keyboard_tab)
    val Stop = CwIcon(R.drawable.cw_ic_stop)
    val Folder = CwIcon(R.drawable.cw_ic_folder)
    /**
     * Certificate maps to cw_ic_badge. A new icon needs its drawable under the resources and a new
     * val here, because each entry names its id explicitly.
     */
    val Certificate = CwIcon(R.drawable.cw_ic_badge)
}
