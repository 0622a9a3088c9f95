package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.SeriesCategoryEntity
import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toModel
import kotlinx.coroutines.flow.update

/**
 * Upserts first, then rereads the whole table, so the published list also holds categories stored
 * by earlier syncs, minus hidden and special ones.
 */
private suspend fun syncSeriesCategories(
    db: TvDatabase,
    entities: List<SeriesCategoryEntity>,
    model: MainViewModel,
) {
    db.dao().upsertSeriesCategories(entities)
    val filteredSeriesCategories = db.dao()
        .getSeriesCategories()
        .map { it.toModel() }
        .filter { category ->
            !category.isHidden && !model.isSpecialCategory(category)
        }
    model._state.update { it.copy(seriesCategories = filteredSeriesCategories) }
}
