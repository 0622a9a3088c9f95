package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.VodCategoryEntity
import com.belmetix.iptv.unified.db.toModel
import kotlinx.coroutines.flow.update

/**
 * The filtered list comes from the full table after the upsert, not from entities alone. Hidden or
 * special categories never reach the state.
 */
private suspend fun syncVodCategories(
    db: TvDatabase,
    entities: List<VodCategoryEntity>,
    model: MainViewModel,
) {
    db.dao().upsertVodCategories(entities)
    val filteredVodCategories = db.dao()
        .getVodCategories()
        .map { it.toModel() }
        .filter { category ->
            !category.isHidden && !model.isSpecialCategory(category)
        }
    model._state.update { it.copy(vodCategories = filteredVodCategories) }
}
