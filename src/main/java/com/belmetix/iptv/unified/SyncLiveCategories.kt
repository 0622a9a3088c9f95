package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.LiveCategoryEntity
import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toModel
import kotlinx.coroutines.flow.update

/**
 * Stores the batch before reading back every stored live category. Hidden and special categories
 * are left out of the state list.
 */
private suspend fun syncLiveCategories(
    db: TvDatabase,
    entities: List<LiveCategoryEntity>,
    model: MainViewModel,
) {
    db.dao().upsertLiveCategories(entities)
    val filteredLiveCategories = db.dao()
        .getLiveCategories()
        .map { it.toModel() }
        .filter { category ->
            !category.isHidden && !model.isSpecialCategory(category)
        }
    model._state.update { it.copy(liveCategories = filteredLiveCategories) }
}
