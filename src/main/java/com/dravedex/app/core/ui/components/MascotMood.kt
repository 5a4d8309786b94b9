package com.dravedex.app.core.ui.components

/**
 * The moods the mascot can be shown in.
 */
enum class MascotMood { Happy, Celebrate, Thinking, Sad, Waiting }
