/*
 * Merges freshly fetched live categories into the database, then publishes the ones that are
 * neither hidden nor special to the view model's state.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.LiveCategoryEntity
import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toModel
import kotlinx.coroutines.flow.update

internal suspend fun syncLiveCategories(
    db: TvDatabase,
    entities: List<LiveCategoryEntity>,
    model: MainViewModel,
) {
    // A category stored before keeps the user's order and hidden flag.
    val stored = db.dao().getLiveCategories().associateBy { it.id }
    // New ids are written as fetched; for ids already stored, only sortOrder and isHidden come
    // from the old row.
    db.dao().upsertLiveCategories(entities.map { e -> stored[e.id]?.let { e.copy(sortOrder = it.sortOrder, isHidden = it.isHidden) } ?: e })
    // The whole table is read back, so categories absent from this batch still appear.
    val filteredLiveCategories = db.dao()
        .getLiveCategories()
        .map { it.toModel() }
        .filter { category ->
            !category.isHidden && !model.isSpecialCategory(category)
        }
    model._state.update { it.copy(categories = filteredLiveCategories) }
}
