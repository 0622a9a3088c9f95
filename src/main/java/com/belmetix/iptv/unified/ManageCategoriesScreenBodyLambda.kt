/*
 * Holds everything the category-management body needs (the search focus requester, app state, four
 * move/visibility callbacks and three untyped state holders) and, when invoked with padding
 * values, forwards all of it to ManageCategoriesScreenBody.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

public class ManageCategoriesScreenBodyLambda(
    val searchFocusRequester: FocusRequester,
    val appState: AppState,
    val onMoveUp: (ContentType, String) -> Unit,
    val onMoveDown: (ContentType, String) -> Unit,
    val onMoveToTop: (ContentType, String) -> Unit,
    val onToggleVisibility: (ContentType, String) -> Unit,
    val searchQueryState: MutableState<*>,
    val selectedTabState: MutableState<*>,
    val searchActiveState: MutableState<*>
) {
    @Composable
    fun invoke(paddingValues: PaddingValues) {
        // Arguments are positional, so their order must match ManageCategoriesScreenBody's
        // parameters, with paddingValues last.
        ManageCategoriesScreenBody(searchFocusRequester, appState, onMoveUp, onMoveDown, onMoveToTop, onToggleVisibility, searchQueryState, selectedTabState, searchActiveState, paddingValues)
    }
}
