/*
 * Moves one category above all others of its type by giving it a sort order below the current
 * minimum, then calls refreshCategories for that type.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase

// SORTING
suspend fun MainViewModel.moveCategoryToTop(type: ContentType, db: TvDatabase, id: String) {
    val minOrder = when (type) {
        ContentType.LIVE -> db.dao().getLiveCategories().minOfOrNull { it.sortOrder } ?: 0
        ContentType.VOD -> db.dao().getVodCategories().minOfOrNull { it.sortOrder } ?: 0
        ContentType.SERIES -> db.dao().getSeriesCategories().minOfOrNull { it.sortOrder } ?: 0
    }
    // Example: orders 0, 2, 5 give -1, and with no categories the moved one also gets -1; repeated
    // moves keep lowering it.
    val newOrder = minOrder - 1

    when (type) {
        ContentType.LIVE -> db.dao().updateLiveCategoryOrder(id, newOrder)
        ContentType.VOD -> db.dao().updateVodCategoryOrder(id, newOrder)
        ContentType.SERIES -> db.dao().updateSeriesCategoryOrder(id, newOrder)
    }
    refreshCategories(type)
}
