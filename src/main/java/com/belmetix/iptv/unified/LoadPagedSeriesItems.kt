/*
 * Loads one page of series items from the database into the view model's state, either starting
 * over or appending to the items already shown. The category id picks favorites, all items or one
 * category, and for the last two the sort order picks which paged query runs. On reset it first
 * stores the total count and empties the visible list, then fetches from offset zero.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toModel
import kotlinx.coroutines.flow.update

internal suspend fun MainViewModel.loadPagedSeriesItems(
    reset: Boolean,
    categoryId: String,
    db: TvDatabase,
    sortOrder: ContentSortOrder
) {
    // When appending, the offset is the number of items already visible, so with 40 shown the next
    // page starts at row 40.
    val offset = if (reset) 0 else _state.value.visibleSeriesItems.size
    if (reset) {
        val total = when (categoryId) {
            "favorites" -> db.dao().getFavoriteSeriesCount()
            "all" -> db.dao().getSeriesItemsCount()
            else -> db.dao().getSeriesItemsByCategoryCount(categoryId)
        }
        // The total count is refreshed only on reset, and the list stays empty until the first
        // page arrives.
        _state.update { it.copy(seriesItemsTotalCount = total, visibleSeriesItems = emptyList()) }
    }
    // Favorites use a single query and ignore the sort order.
    val page = if (categoryId == "favorites") {
        db.dao().getFavoriteSeriesItemsPaged(PAGING_LIMIT, offset)
    } else if (categoryId == "all") {
        when (sortOrder) {
            ContentSortOrder.RECENTLY_ADDED -> db.dao().getSeriesItemsPaged(PAGING_LIMIT, offset)
            ContentSortOrder.ALPHABETICAL -> db.dao().getSeriesItemsPagedAlphabetical(PAGING_LIMIT, offset)
            ContentSortOrder.YEAR -> db.dao().getSeriesItemsPagedYear(PAGING_LIMIT, offset)
            ContentSortOrder.RATING -> db.dao().getSeriesItemsPagedRating(PAGING_LIMIT, offset)
        }
    } else {
        when (sortOrder) {
            ContentSortOrder.RECENTLY_ADDED -> db.dao().getSeriesItemsByCategoryPaged(categoryId, PAGING_LIMIT, offset)
            ContentSortOrder.ALPHABETICAL -> db.dao().getSeriesItemsByCategoryPagedAlphabetical(categoryId, PAGING_LIMIT, offset)
            ContentSortOrder.YEAR -> db.dao().getSeriesItemsByCategoryPagedYear(categoryId, PAGING_LIMIT, offset)
            ContentSortOrder.RATING -> db.dao().getSeriesItemsByCategoryPagedRating(categoryId, PAGING_LIMIT, offset)
        }
    }
    val pageModels = page.map { it.toModel() }
    _state.update { state ->
        val updated = if (reset) pageModels else state.visibleSeriesItems + pageModels
        state.copy(visibleSeriesItems = updated, selectedSeriesCategoryId = categoryId)
    }
}
