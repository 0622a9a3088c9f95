/*
 * Holds two shared composable lambdas: a white TV Guide title and a white back-arrow icon. Each is
 * built once and reused.
 */
package com.belmetix.iptv.unified

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Composable singletons object for EpgGridScreen
 */
internal object ComposableSingletonsEpgGridScreenKt {

    internal val tvGuideTitle: @Composable () -> Unit = { Text(text = "TV Guide", color = Color.White) }
    /**
     * The explicit white tint gives the icon the same color as the title.
     */
    internal val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White) }
}
