package com.belmetix.iptv.unified

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable

/** Delegates to the system Back key and gesture. */
@Composable
fun AppBackHandler(enabled: Boolean, onBack: () -> Unit) {
    // Disabling via enabled lets Back fall through to the next registered handler or the system
    // default.
    BackHandler(enabled = enabled, onBack = onBack)
}
