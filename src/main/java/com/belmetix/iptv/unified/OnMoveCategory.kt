package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toModel

suspend fun moveCategory(type: ContentType, db: TvDatabase, moveUp: Boolean, id: String, model: MainViewModel) {
    val cats = when (type) {
        ContentType.LIVE   -> db.dao().getLiveCategories().map { it.toModel() }
        ContentType.VOD    -> db.dao().getVodCategories().map { it.toModel() }
        ContentType.SERIES -> db.dao().getSeriesCategories().map { it.toModel() }
    }.sortedBy { it.sortOrder }
    // Neighbours are taken in sortOrder (the order the screens show), so up and down mean one
    // position in that list; an unknown id leaves everything unchanged.
    val idx = cats.indexOfFirst { it.id == id }
    if (idx == -1) return
    val targetIdx = if (moveUp) idx - 1 else idx + 1
    // Moving the first entry up or the last entry down does nothing and skips the refresh.
    if (targetIdx < 0 || targetIdx >= cats.size) return
    val otherId = cats[targetIdx].id
    val myOrder = cats[idx].sortOrder
    val otherOrder = cats[targetIdx].sortOrder
    // Distinct orders are simply exchanged between the two rows, e.g. 3 and 7 become 7 and 3;
    // other categories keep their values.
    if (myOrder != otherOrder) {
        when (type) {
            ContentType.LIVE   -> db.dao().updateLiveCategoryOrder(id, otherOrder)
            ContentType.VOD    -> db.dao().updateVodCategoryOrder(id, otherOrder)
            ContentType.SERIES -> db.dao().updateSeriesCategoryOrder(id, otherOrder)
        }
        when (type) {
            ContentType.LIVE   -> db.dao().updateLiveCategoryOrder(otherId, myOrder)
            ContentType.VOD    -> db.dao().updateVodCategoryOrder(otherId, myOrder)
            ContentType.SERIES -> db.dao().updateSeriesCategoryOrder(otherId, myOrder)
        }
    } else {
        // Both sort orders are equal: swap the two list positions and renumber every category by index
        cats.forEachIndexed { i, c ->
            val newOrder = when (i) { idx -> targetIdx; targetIdx -> idx; else -> i }
            when (type) {
                ContentType.LIVE   -> db.dao().updateLiveCategoryOrder(c.id, newOrder)
                ContentType.VOD    -> db.dao().updateVodCategoryOrder(c.id, newOrder)
                ContentType.SERIES -> db.dao().updateSeriesCategoryOrder(c.id, newOrder)
            }
        }
    }
    // Reloads categories so the model sees the new order after every write.
    model.refreshCategories(type)
}
