/*
 * Captures the header's layout sizes, search state and callbacks, then on invoke passes them to
 * ManageCategoriesScreenHeader in constructor order.
 */
package com.belmetix.iptv.unified

import androidx.compose.runtime.Composable

public class ManageCategoriesScreenHeaderLambda(
    val isMobile: Boolean,
    val titleSize: Float,
    val onBack: () -> Unit,
    val horizontalPadding: Float,
    val searchActive: Boolean,
    val searchQuery: String,
    val hasQuery: Boolean,
    val onOpenSearch: () -> Unit,
    val onClearSearch: () -> Unit,
    val showBack: Boolean,
    val onCloseSearch: () -> Unit
) {
    @Composable
    fun invoke() {
        // Several parameters share a type (Booleans, Floats, lambdas), so reordering either list
        // without the other compiles but swaps values silently.
        ManageCategoriesScreenHeader(isMobile, titleSize, onBack, horizontalPadding, searchActive, searchQuery, hasQuery, onOpenSearch, onClearSearch, showBack, onCloseSearch)
    }
}
