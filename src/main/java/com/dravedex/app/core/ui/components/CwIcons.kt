package com.dravedex.app.core.ui.components

/**
 * Every icon in the app, each a [CwIcon] wrapping the `R.drawable` id of a
 * bundled vector drawable. Icons render uniformly via [CwIconView].
 */
object CwIcons {
    // Navigation / branding
    val Home = CwIcon(com.dravedex.app.R.drawable.cw_ic_home)
    /**
     * The Kotlin name and the drawable name differ here, so find an icon's resource by its Kotlin
     * name, not by guessing the file name.
     */
    val Learn = CwIcon(com.dravedex.app.R.drawable.cw_ic_menu_book)
    val Battles = CwIcon(com.dravedex.app.R.drawable.cw_ic_swords)
    val Ai = CwIcon(com.dravedex.app.R.drawable.cw_ic_smart_toy)
    val Me = CwIcon(com.dravedex.app.R.drawable.cw_ic_face)
    val Groups = CwIcon(com.dravedex.app.R.drawable.cw_ic_groups)
    val Dashboard = CwIcon(com.dravedex.app.R.drawable.cw_ic_dashboard)
    val School = CwIcon(com.dravedex.app.R.drawable.cw_ic_school)

    // Account / auth
    val Person = CwIcon(com.dravedex.app.R.drawable.cw_ic_person)
    /**
     * Account and Person are distinct drawables, a circled avatar and a plain figure, and are not
     * interchangeable in layouts sized for one.
     */
    val Account = CwIcon(com.dravedex.app.R.drawable.cw_ic_account_circle)
    val Lock = CwIcon(com.dravedex.app.R.drawable.cw_ic_lock)
    val Key = CwIcon(com.dravedex.app.R.drawable.cw_ic_key)
    val Mail = CwIcon(com.dravedex.app.R.drawable.cw_ic_mail)
    val Cake = CwIcon(com.dravedex.app.R.drawable.cw_ic_cake)
    val Family = CwIcon(com.dravedex.app.R.drawable.cw_ic_family_restroom)
    val PersonAdd = CwIcon(com.dravedex.app.R.drawable.cw_ic_person_add)

    /**
     * Verified is separate from CheckCircle and Check because each points to its own drawable.
     * Swapping one for another changes the glyph wherever it is used.
     */
    val Verified = CwIcon(com.dravedex.app.R.drawable.cw_ic_verified_user)

    // Navigation / arrows
    val Back = CwIcon(com.dravedex.app.R.drawable.cw_ic_arrow_back)
    /**
     * Only rightward and downward arrows exist here besides Back. Any other direction needs a new
     * drawable added to res/drawable and a matching entry in this object.
     */
    val ChevronRight = CwIcon(com.dravedex.app.R.drawable.cw_ic_chevron_right)
    val ExpandMore = CwIcon(com.dravedex.app.R.drawable.cw_ic_expand_more)
    val Close = CwIcon(com.dravedex.app.R.drawable.cw_ic_close)
    val OpenInNew = CwIcon(com.dravedex.app.R.drawable.cw_ic_open_in_new)
    val Undo = CwIcon(com.dravedex.app.R.drawable.cw_ic_undo)

    // Status
    val CheckCircle = CwIcon(com.dravedex.app.R.drawable.cw_ic_check_circle)

    // Gamification
    val Check = CwIcon(com.dravedex.app.R.drawable.cw_ic_check)
    val Star = CwIcon(com.dravedex.app.R.drawable.cw_ic_star)
    /**
     * Fire is backed by the drawable named for a fire department. Renaming either side only needs
     * the reference here to match the file under res/drawable.
     */
    val Fire = CwIcon(com.dravedex.app.R.drawable.cw_ic_local_fire_department)
    /**
     * Trophy uses the emoji_events drawable; callers see only the Kotlin name, so the drawable can
     * change without touching screens.
     */
    val Trophy = CwIcon(com.dravedex.app.R.drawable.cw_ic_emoji_events)

    /**
     * Every entry is built once, when CwIcons is first touched. A drawable id missing from
     * res/drawable fails the build, not the screen at run time.
     */
    val Bolt = CwIcon(com.dravedex.app.R.drawable.cw_ic_bolt)
    val Rocket = CwIcon(com.dravedex.app.R.drawable.cw_ic_rocket_launch)
    val Sparkle = CwIcon(com.dravedex.app.R.drawable.cw_ic_auto_awesome)
    val Maths = CwIcon(com.dravedex.app.R.drawable.cw_ic_calculate)
    val Puzzle = CwIcon(com.dravedex.app.R.drawable.cw_ic_extension)
    val Play = CwIcon(com.dravedex.app.R.drawable.cw_ic_play_arrow)
    val Clock = CwIcon(com.dravedex.app.R.drawable.cw_ic_schedule)
    val Bell = CwIcon(com.dravedex.app.R.drawable.cw_ic_notifications)
    val Shield = CwIcon(com.dravedex.app.R.drawable.cw_ic_shield)
    val Privacy = CwIcon(com.dravedex.app.R.drawable.cw_ic_privacy_tip)
    val Download = CwIcon(com.dravedex.app.R.drawable.cw_ic_download)
    val Edit = CwIcon(com.dravedex.app.R.drawable.cw_ic_edit)
    val Delete = CwIcon(com.dravedex.app.R.drawable.cw_ic_delete)
    val Gavel = CwIcon(com.dravedex.app.R.drawable.cw_ic_gavel)
    val Policy = CwIcon(com.dravedex.app.R.drawable.cw_ic_policy)
    val Info = CwIcon(com.dravedex.app.R.drawable.cw_ic_info)
    val Logout = CwIcon(com.dravedex.app.R.drawable.cw_ic_logout)
    val Palette = CwIcon(com.dravedex.app.R.drawable.cw_ic_palette)
    val DarkMode = CwIcon(com.dravedex.app.R.drawable.cw_ic_dark_mode)
    val LightMode = CwIcon(com.dravedex.app.R.drawable.cw_ic_light_mode)
    val Chat = CwIcon(com.dravedex.app.R.drawable.cw_ic_chat)
    val Help = CwIcon(com.dravedex.app.R.drawable.cw_ic_help)
    val Refresh = CwIcon(com.dravedex.app.R.drawable.cw_ic_refresh)
    val WifiOff = CwIcon(com.dravedex.app.R.drawable.cw_ic_wifi_off)
    val Error = CwIcon(com.dravedex.app.R.drawable.cw_ic_error)
    val Send = CwIcon(com.dravedex.app.R.drawable.cw_ic_send)
    val Speaker = CwIcon(com.dravedex.app.R.drawable.cw_ic_volume_up)
    val Dice = CwIcon(com.dravedex.app.R.drawable.cw_ic_casino)
    val Eye = CwIcon(com.dravedex.app.R.drawable.cw_ic_visibility)
    val Code = CwIcon(com.dravedex.app.R.drawable.cw_ic_code)
    val Copy = CwIcon(com.dravedex.app.R.drawable.cw_ic_content_copy)
    val Share = CwIcon(com.dravedex.app.R.drawable.cw_ic_share)
    val Add = CwIcon(com.dravedex.app.R.drawable.cw_ic_add)

    val Leaderboard = CwIcon(com.dravedex.app.R.drawable.cw_ic_leaderboard)
    val Trending = CwIcon(com.dravedex.app.R.drawable.cw_ic_trending_up)
    val Celebration = CwIcon(com.dravedex.app.R.drawable.cw_ic_celebration)
    val Lightbulb = CwIcon(com.dravedex.app.R.drawable.cw_ic_lightbulb)
    val Save = CwIcon(com.dravedex.app.R.drawable.cw_ic_save)
    val Document = CwIcon(com.dravedex.app.R.drawable.cw_ic_description)
    val Globe = CwIcon(com.dravedex.app.R.drawable.cw_ic_language)
    val Settings = CwIcon(com.dravedex.app.R.drawable.cw_ic_settings)
    val Quiz = CwIcon(com.dravedex.app.R.drawable.cw_ic_quiz)
    /**
     * Circle uses the unchecked radio button outline. Treat it as an empty marker, not a filled
     * dot.
     */
    val Circle = CwIcon(com.dravedex.app.R.drawable.cw_ic_radio_button_unchecked)
    val Timer = CwIcon(com.dravedex.app.R.drawable.cw_ic_timer)
    val Medal = CwIcon(com.dravedex.app.R.drawable.cw_ic_military_tech)
    val Hourglass = CwIcon(com.dravedex.app.R.drawable.cw_ic_hourglass_top)
    val Heart = CwIcon(com.dravedex.app.R.drawable.cw_ic_favorite)
    /**
     * Chip uses the memory drawable; the name describes the glyph, not a chip component.
     */
    val Chip = CwIcon(com.dravedex.app.R.drawable.cw_ic_memory)
    val Fullscreen = CwIcon(com.dravedex.app.R.drawable.cw_ic_fullscreen)
    val TabKey = CwIcon(com.dravedex.app.R.drawable.cw_ic_keyboard_tab)
    val Stop = CwIcon(com.dravedex.app.R.drawable.cw_ic_stop)
    val Folder = CwIcon(com.dravedex.app.R.drawable.cw_ic_folder)
    /**
     * Certificate points to the badge drawable, not to a certificate-named file.
     */
    val Certificate = CwIcon(com.dravedex.app.R.drawable.cw_ic_badge)
}
