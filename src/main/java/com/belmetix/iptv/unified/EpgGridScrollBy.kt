package com.belmetix.iptv.unified

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy

/**
 * Scrolls the shared horizontal ScrollState by the inverted delta.
 */
internal suspend fun ScrollState.epgGridScrollBy(delta: Float) {
    // The delta is negated before scrolling, so a positive drag delta moves the content back
    // toward the start.
    scrollBy(-delta)
}
