/*
 * Merges fetched VOD categories into the database, then publishes the non-hidden, non-special ones
 * as the view model's vodCategories.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.VodCategoryEntity
import com.belmetix.iptv.unified.db.toModel
import kotlinx.coroutines.flow.update

internal suspend fun syncVodCategories(
    db: TvDatabase,
    entities: List<VodCategoryEntity>,
    model: MainViewModel,
) {
    // A category stored before keeps the user's order and hidden flag.
    val stored = db.dao().getVodCategories().associateBy { it.id }
    // Only sortOrder and isHidden are carried over from an existing row with the same id; new ids
    // are stored as fetched.
    db.dao().upsertVodCategories(entities.map { e -> stored[e.id]?.let { e.copy(sortOrder = it.sortOrder, isHidden = it.isHidden) } ?: e })
    // Reading the full table back keeps earlier categories listed even when this fetch omits them.
    val filteredVodCategories = db.dao()
        .getVodCategories()
        .map { it.toModel() }
        .filter { category ->
            !category.isHidden && !model.isSpecialCategory(category)
        }
    model._state.update { it.copy(vodCategories = filteredVodCategories) }
}
