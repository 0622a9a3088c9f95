/*
 * Renders one row of the category list: it looks up the category at the index, decides whether the
 * row is first or last, and gives CategoryManagementItem four lambdas that pass the tab and
 * category id back to the screen's callbacks.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

public class ManageCategoriesScreenItemContent(
    private val items: List<Category>,
    private val categories: List<Category>,
    private val onMoveUp: (ContentType, String) -> Unit,
    private val onMoveDown: (ContentType, String) -> Unit,
    private val onMoveToTop: (ContentType, String) -> Unit,
    private val onToggleVisibility: (ContentType, String) -> Unit,
    private val searchQuery: MutableState<String>,
    private val selectedTab: MutableState<ContentType>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this lookup throws.
        val category = items[index]
        // First/last positions only count while no search query is entered
        val isFirst = index == 0 && searchQuery.value.isBlank()
        // isLast measures against categories, not items: with 5 categories, index 4 is last, but
        // any non-blank query makes both flags false.
        val isLast = index == categories.size - 1 && searchQuery.value.isBlank()
        // Each lambda reads selectedTab.value when it runs, not when the row is composed.
        CategoryManagementItem(
            category.name,
            category.isHidden,
            isFirst,
            isLast,
            { onMoveUp(selectedTab.value, category.id) },
            { onMoveDown(selectedTab.value, category.id) },
            { onMoveToTop(selectedTab.value, category.id) },
            { onToggleVisibility(selectedTab.value, category.id) }
        )
    }
}
