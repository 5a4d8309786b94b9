package com.dravedex.app.core.data

/** User-chosen appearance. */
enum class ThemeMode { System, Light, Dark }
