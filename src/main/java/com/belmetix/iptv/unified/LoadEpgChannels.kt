/*
 * Chooses which live-channel list to load for a category key: the favorite channels, every
 * channel, or the channels of one category.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.LiveChannelEntity
import com.belmetix.iptv.unified.db.TvDatabase

internal suspend fun loadEpgChannels(
    selectedCategory: String,
    db: TvDatabase
): List<LiveChannelEntity> {
    // Any key other than "favorites" or "all" is treated as a category id.
    return when (selectedCategory) {
        "favorites" -> db.dao().getFavoriteLiveChannels()
        "all" -> db.dao().getAllLiveChannels()
        else -> db.dao().getLiveChannelsByCategory(selectedCategory)
    }
}
