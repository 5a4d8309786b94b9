/*
 * Saves the theme choice as its enum name in a DataStore and exposes it as a flow.
 */
package com.dravedex.app.core.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AppPrefs(private val context: Context) {
    private val themeKey = stringPreferencesKey("theme_mode")

    val themeMode: Flow<ThemeMode> = context.dataStore.data.map {
        // A missing key falls back to System, and a stored name matching no constant makes valueOf
        // throw, which runCatching also turns into System.
        runCatching { ThemeMode.valueOf(it[themeKey] ?: ThemeMode.System.name) }
            .getOrDefault(ThemeMode.System)
    }

    suspend fun setThemeMode(mode: ThemeMode) {
        context.dataStore.edit { it[themeKey] = mode.name }
    }
}
