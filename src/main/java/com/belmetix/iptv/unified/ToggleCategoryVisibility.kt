/*
 * Flips the stored hidden flag of one live, VOD or series category, then reloads that type's
 * category list.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase

suspend fun MainViewModel.toggleCategoryVisibility(type: ContentType, db: TvDatabase, id: String) {
    val dao = db.dao()
    when (type) {
        ContentType.LIVE -> {
            // An id not in the list returns before any write, so the refresh below is skipped too.
            val cat = dao.getLiveCategories().find { it.id == id } ?: return
            dao.updateLiveCategoryVisibility(id, !cat.isHidden)
        }
        ContentType.VOD -> {
            val cat = dao.getVodCategories().find { it.id == id } ?: return
            dao.updateVodCategoryVisibility(id, !cat.isHidden)
        }
        ContentType.SERIES -> {
            val cat = dao.getSeriesCategories().find { it.id == id } ?: return
            dao.updateSeriesCategoryVisibility(id, !cat.isHidden)
        }
    }
    refreshCategories(type)
}
