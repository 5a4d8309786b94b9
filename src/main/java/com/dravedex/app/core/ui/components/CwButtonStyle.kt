package com.dravedex.app.core.ui.components

/**
 * Visual style for [CwButton].
 */
enum class CwButtonStyle {
    /**
     * Order of constants matters only if something relies on ordinal; keep new styles appended.
     */
    Primary,

    Secondary,

    Tonal,

    Danger,

    Ghost,

    DangerGhost,
}
