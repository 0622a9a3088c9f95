/*
 * Holds shared composable lambdas that draw the icons and text labels for navigation entries:
 * Live, Movies, Series, Search, and a Settings icon alongside a More label. Each value is built
 * once when the object initializes, so every caller reuses the same lambda instances. The icons
 * carry content descriptions for accessibility services; the labels are plain Text and need none.
 */
package com.belmetix.iptv.unified

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable singletons object for App
 */
internal object ComposableSingletonsAppKt {

    internal val liveNavIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.LiveTv, contentDescription = "Live TV") }
    internal val liveNavLabel: @Composable () -> Unit = { Text("Live") }
    internal val moviesNavIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Movie, contentDescription = "Movies") }
    internal val moviesNavLabel: @Composable () -> Unit = { Text("Movies") }
    internal val seriesNavIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.VideoLibrary, contentDescription = "Series") }
    internal val seriesNavLabel: @Composable () -> Unit = { Text("Series") }
    internal val searchNavIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Search, contentDescription = "Search") }
    internal val searchNavLabel: @Composable () -> Unit = { Text("Search") }
    /**
     * No label named for settings exists; the label that follows reads More.
     */
    internal val settingsNavIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Settings, contentDescription = "Settings") }
    internal val moreNavLabel: @Composable () -> Unit = { Text("More") }
}
