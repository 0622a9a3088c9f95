/*
 * Loads one page of VOD items for a category into the view model state, either starting the list
 * over or adding to it. On reset it first stores the category's total count and clears the visible
 * list. It then picks a paged DAO query from the category and sort order. When not resetting, the
 * offset is the number of items already visible.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toModel
import kotlinx.coroutines.flow.update

internal suspend fun MainViewModel.loadPagedVodItems(reset: Boolean, categoryId: String, db: TvDatabase, sortOrder: ContentSortOrder) {
    // Appending continues after the items already shown; for example, with 40 items visible the
    // next query starts at offset 40.
    val offset = if (reset) 0 else _state.value.visibleVodItems.size
    if (reset) {
        // "favorites" and "all" are pseudo categories with their own queries
        val total =
            when (categoryId) {
                "favorites" -> db.dao().getFavoriteVodCount()
                "all" -> db.dao().getVodItemsCount()
                else -> db.dao().getVodItemsByCategoryCount(categoryId)
            }
        // Only a reset refreshes vodItemsTotalCount, so appended pages keep the count read at the
        // last reset.
        _state.update { it.copy(visibleVodItems = emptyList(), vodItemsTotalCount = total) }
    }
    val pageEntities =
        when {
            // Favorites have one fixed query, so sortOrder has no effect for them.
            categoryId == "favorites" -> db.dao().getFavoriteVodItemsPaged(PAGING_LIMIT, offset)
            categoryId == "all" ->
                when (sortOrder) {
                    ContentSortOrder.RECENTLY_ADDED -> db.dao().getVodItemsPaged(PAGING_LIMIT, offset)
                    ContentSortOrder.ALPHABETICAL -> db.dao().getVodItemsPagedAlphabetical(PAGING_LIMIT, offset)
                    ContentSortOrder.YEAR -> db.dao().getVodItemsPagedYear(PAGING_LIMIT, offset)
                    ContentSortOrder.RATING -> db.dao().getVodItemsPagedRating(PAGING_LIMIT, offset)
                }
            else ->
                when (sortOrder) {
                    ContentSortOrder.RECENTLY_ADDED -> db.dao().getVodItemsByCategoryPaged(categoryId, PAGING_LIMIT, offset)
                    ContentSortOrder.ALPHABETICAL -> db.dao().getVodItemsByCategoryPagedAlphabetical(categoryId, PAGING_LIMIT, offset)
                    ContentSortOrder.YEAR -> db.dao().getVodItemsByCategoryPagedYear(categoryId, PAGING_LIMIT, offset)
                    ContentSortOrder.RATING -> db.dao().getVodItemsByCategoryPagedRating(categoryId, PAGING_LIMIT, offset)
                }
        }
    val newItems = pageEntities.map { it.toModel() }
    _state.update {
        it.copy(
            visibleVodItems = if (reset) newItems else it.visibleVodItems + newItems,
            selectedVodCategoryId = categoryId,
        )
    }
}
