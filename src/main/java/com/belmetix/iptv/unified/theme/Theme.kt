/*
 * Wraps composable content in a Material 3 theme whose colors come from the library's default dark
 * color scheme, built once.
 */
package com.belmetix.iptv.unified.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

private val DarkColors: ColorScheme = darkColorScheme()

/** Always applies the dark color scheme; [darkTheme] does not change the colors. */
@Composable
fun NodecastTvNativeTheme(
    @Suppress("UNUSED_PARAMETER") darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // MaterialTheme.typography here reads the enclosing theme's typography, so any outer
    // typography passes through unchanged.
    MaterialTheme(colorScheme = DarkColors, typography = MaterialTheme.typography, content = content)
}
