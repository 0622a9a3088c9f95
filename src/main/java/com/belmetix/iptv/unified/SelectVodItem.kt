package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toEntity
import com.belmetix.iptv.unified.db.toModel
import kotlinx.coroutines.flow.update

/**
 * Opens a VOD item right away from the cached row, then enriches it with provider details in the
 * background.
 */
internal class SelectVodItem(
    private val db: TvDatabase,
    private val vodId: String,
    private val model: MainViewModel,
) {
    suspend operator fun invoke() {
        // An unknown id or an entity that cannot be converted ends the call before any state or
        // navigation changes.
        val entity = db.dao().getVodItemById(vodId) ?: return
        val vod = entity.toModel() ?: return
        // The id and the item are set in one update, so observers see them change together.
        model._state.update {
            it.copy(
                selectedVodItemId = vodId,
                selectedVodItem = vod,
            )
        }
        // Navigation happens before the network load, so the details screen shows cached data
        // first.
        model.onNavigate(AppScreen.VodDetails(vodId))
        // Without a provider, the cached item stays shown and nothing is stored or reloaded.
        val provider = model._state.value.provider ?: return
        // A failed details load is swallowed; the cached item stays on screen.
        val enriched = runCatching { model.repository.loadVodDetails(provider, vod) }.getOrElse { return }
        // The enriched row is stored even if another item has been selected since.
        db.dao().upsertVodItems(listOf(enriched.toEntity()))
        // Only refresh the visible list if the user has not moved on to another item meanwhile.
        if (model._state.value.selectedVodItemId == vodId) {
            model._state.update { current ->
                current.copy(
                    visibleVodItems = current.visibleVodItems.map { if (it.id == vodId) enriched else it },
                    selectedVodItem = enriched,
                )
            }
            // Runs only while this item is still selected, after the enriched row is stored: the
            // shown list starts over from its first page.
            model.loadPagedVodItems(model._state.value.selectedVodCategoryId, next = true)
        }
    }
}
