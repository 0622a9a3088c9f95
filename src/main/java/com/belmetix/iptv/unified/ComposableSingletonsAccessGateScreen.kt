/*
 * Holds one shared composable lambda that shows Try Again text within a row.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable singletons object for AccessGateScreen
 */
internal object ComposableSingletonsAccessGateScreenKt {

    /**
     * Initialized once, so every use shares this instance.
     */
    internal val lambda2001610980: @Composable RowScope.() -> Unit = { Text("Try Again") }
}
