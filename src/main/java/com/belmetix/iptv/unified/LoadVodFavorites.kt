/*
 * Reads the favourite VOD items and puts their ids as a set into the view model's state.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import kotlinx.coroutines.flow.update

suspend fun MainViewModel.loadVodFavorites(db: TvDatabase) {
     // Only one page of up to 1000 items is read, so any favourites beyond that are missing from
     // the set.
     val items = db.dao().getFavoriteVodItemsPaged(limit = 1000, offset = 0)
     _state.update { it.copy(favoriteVodIds = items.map { item -> item.id }.toSet()) }
  }
