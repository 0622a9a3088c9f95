/*
 * Merges fetched series categories into the database and publishes the visible, non-special ones
 * as the view model's seriesCategories.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.SeriesCategoryEntity
import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toModel
import kotlinx.coroutines.flow.update

internal suspend fun syncSeriesCategories(
    db: TvDatabase,
    entities: List<SeriesCategoryEntity>,
    model: MainViewModel,
) {
    // A category stored before keeps the user's order and hidden flag.
    val stored = db.dao().getSeriesCategories().associateBy { it.id }
    // Known ids take sortOrder and isHidden from their stored row and every other field from the
    // fetched entity; unknown ids are written unchanged.
    db.dao().upsertSeriesCategories(entities.map { e -> stored[e.id]?.let { e.copy(sortOrder = it.sortOrder, isHidden = it.isHidden) } ?: e })
    // Reads all stored rows, including ones missing from this fetch, before filtering.
    val filteredSeriesCategories = db.dao()
        .getSeriesCategories()
        .map { it.toModel() }
        .filter { category ->
            !category.isHidden && !model.isSpecialCategory(category)
        }
    model._state.update { it.copy(seriesCategories = filteredSeriesCategories) }
}
