/*
 * Declares the Room queries behind the app's local catalogue cache: providers, VOD and series
 * items with categories, seasons and episodes, live channels with programme guide rows,
 * favourites, downloads and key/value settings. Catalogue screens page through items with a count
 * query paired with LIMIT/OFFSET queries, one per sort order, with and without a category filter.
 * Favourite tables are keyed by item id and joined back to the item tables when listed. Two
 * transactional default methods, replaceSeriesDetails and clearAllContent, chain the single-table
 * deletes and upserts so that the whole change lands or none of it does.
 */
package com.belmetix.iptv.unified.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface TvDatabaseDao {

    // --- Providers ---
    @Query("SELECT * FROM provider_config ORDER BY id ASC")
    suspend fun getAllProviders(): List<ProviderConfigEntity>

    /**
     * With no ORDER BY, several rows flagged active would yield an arbitrary one;
     * unsetActiveProviders clears every flag so that a following upsert can leave exactly one
     * active.
     */
    @Query("SELECT * FROM provider_config WHERE isActive = 1 LIMIT 1")
    suspend fun getActiveProvider(): ProviderConfigEntity?

    @Upsert
    suspend fun upsertProvider(provider: ProviderConfigEntity)

    /**
     * Clears the flag on every row, so no provider is active until a later upsert sets one.
     */
    @Query("UPDATE provider_config SET isActive = 0")
    suspend fun unsetActiveProviders()

    /**
     * Deleting the active provider makes getActiveProvider return null; an unknown id changes
     * nothing.
     */
    @Query("DELETE FROM provider_config WHERE id = :id")
    suspend fun deleteProvider(id: String)

    // --- Favorites: VOD ---
    @Query("""
        SELECT i.* FROM vod_items i 
        INNER JOIN favorite_vod f ON i.id = f.vodId 
        ORDER BY f.createdAt DESC
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Newest favourite first, e.g. limit 20 and offset 40 return favourites 41 to 60 by createdAt.
     * The inner join skips favourites whose vod_items row is absent, so pages can hold fewer rows
     * than getFavoriteVodCount implies.
     */
    suspend fun getFavoriteVodItemsPaged(limit: Int, offset: Int): List<VodItemEntity>

    /**
     * Counts favourite rows alone, without joining vod_items.
     */
    @Query("SELECT COUNT(*) FROM favorite_vod")
    suspend fun getFavoriteVodCount(): Int

    /**
     * Inserts, or on a primary-key conflict updates the existing row; the key columns come from
     * FavoriteVodEntity.
     */
    @Upsert
    suspend fun upsertFavoriteVod(favorite: FavoriteVodEntity)

    /**
     * Removing an id that is not a favourite changes nothing.
     */
    @Query("DELETE FROM favorite_vod WHERE vodId = :vodId")
    suspend fun deleteFavoriteVod(vodId: String)

    /**
     * EXISTS yields 0 or 1, which Room maps to false or true.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorite_vod WHERE vodId = :vodId)")
    suspend fun isVodFavorite(vodId: String): Boolean

    // --- VOD ---
    @Query("SELECT * FROM vod_categories ORDER BY sortOrder ASC, id ASC")
    suspend fun getVodCategories(): List<VodCategoryEntity>

    /**
     * Categories missing from the new list stay in the table; a full replace needs
     * deleteAllVodCategories first.
     */
    @Upsert
    suspend fun upsertVodCategories(categories: List<VodCategoryEntity>)

    /**
     * Empties only this table; vod_items is cleared separately.
     */
    @Query("DELETE FROM vod_categories")
    suspend fun deleteAllVodCategories()

    /**
     * Total used to find the last page of getVodItemsPaged, e.g. 95 items at limit 20 give 5
     * pages, the last holding 15.
     */
    @Query("SELECT COUNT(*) FROM vod_items")
    suspend fun getVodItemsCount(): Int

    /**
     * Rows with equal addedDate have no tie-break, so pages can overlap or skip rows between
     * calls.
     */
    @Query("SELECT * FROM vod_items ORDER BY addedDate DESC LIMIT :limit OFFSET :offset")
    suspend fun getVodItemsPaged(limit: Int, offset: Int): List<VodItemEntity>

    /**
     * An unknown categoryId counts 0.
     */
    @Query("SELECT COUNT(*) FROM vod_items WHERE categoryId = :categoryId")
    suspend fun getVodItemsByCategoryCount(categoryId: String): Int

    /**
     * Same addedDate order as getVodItemsPaged restricted to one category, so equal dates have no
     * tie-break here either.
     */
    @Query("SELECT * FROM vod_items WHERE categoryId = :categoryId ORDER BY addedDate DESC LIMIT :limit OFFSET :offset")
    suspend fun getVodItemsByCategoryPaged(categoryId: String, limit: Int, offset: Int): List<VodItemEntity>

    /**
     * Highest rating first; SQLite places any NULL ratings last under DESC, and equal ratings have
     * no secondary order.
     */
    @Query("SELECT * FROM vod_items ORDER BY rating DESC LIMIT :limit OFFSET :offset")
    suspend fun getVodItemsPagedRating(limit: Int, offset: Int): List<VodItemEntity>

    @Query("SELECT * FROM vod_items WHERE categoryId = :categoryId ORDER BY rating DESC LIMIT :limit OFFSET :offset")
    suspend fun getVodItemsByCategoryPagedRating(categoryId: String, limit: Int, offset: Int): List<VodItemEntity>

    /**
     * Under SQLite's default BINARY collation uppercase sorts before lowercase, e.g. "Zorro"
     * before "alien".
     */
    @Query("SELECT * FROM vod_items ORDER BY name ASC LIMIT :limit OFFSET :offset")
    suspend fun getVodItemsPagedAlphabetical(limit: Int, offset: Int): List<VodItemEntity>

    @Query("SELECT * FROM vod_items WHERE categoryId = :categoryId ORDER BY name ASC LIMIT :limit OFFSET :offset")
    suspend fun getVodItemsByCategoryPagedAlphabetical(categoryId: String, limit: Int, offset: Int): List<VodItemEntity>

    /**
     * Equal years have no tie-break, so paging can shift rows between calls.
     */
    @Query("SELECT * FROM vod_items ORDER BY year DESC LIMIT :limit OFFSET :offset")
    suspend fun getVodItemsPagedYear(limit: Int, offset: Int): List<VodItemEntity>

    @Query("SELECT * FROM vod_items WHERE categoryId = :categoryId ORDER BY year DESC LIMIT :limit OFFSET :offset")
    suspend fun getVodItemsByCategoryPagedYear(categoryId: String, limit: Int, offset: Int): List<VodItemEntity>

    /**
     * Substring match via %query%; SQLite's LIKE ignores case only for ASCII letters. An empty
     * query matches every row, and a % or _ in the input acts as a wildcard. The 50-row cap has no
     * ORDER BY, so which rows come back is unspecified.
     */
    @Query("SELECT * FROM vod_items WHERE name LIKE '%' || :query || '%' LIMIT 50")
    suspend fun searchVod(query: String): List<VodItemEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM vod_items WHERE id = :vodId LIMIT 1")
    suspend fun getVodItemById(vodId: String): VodItemEntity?

    @Upsert
    suspend fun upsertVodItems(items: List<VodItemEntity>)

    /**
     * favorite_vod is left intact, so favourites reappear once items with the same ids are
     * re-inserted.
     */
    @Query("DELETE FROM vod_items")
    suspend fun deleteAllVodItems()


    // --- Series ---
    @Query("SELECT * FROM series_categories ORDER BY sortOrder ASC, id ASC")
    suspend fun getSeriesCategories(): List<SeriesCategoryEntity>

    /**
     * As with VOD categories, upserting never removes categories absent from the list.
     */
    @Upsert
    suspend fun upsertSeriesCategories(categories: List<SeriesCategoryEntity>)

    @Query("DELETE FROM series_categories")
    suspend fun deleteAllSeriesCategories()

    @Query("SELECT COUNT(*) FROM series_items")
    suspend fun getSeriesItemsCount(): Int

    /**
     * Like the VOD paged queries, equal addedDate values have no tie-break.
     */
    @Query("SELECT * FROM series_items ORDER BY addedDate DESC LIMIT :limit OFFSET :offset")
    suspend fun getSeriesItemsPaged(limit: Int, offset: Int): List<SeriesItemEntity>

    /**
     * An unknown categoryId counts 0.
     */
    @Query("SELECT COUNT(*) FROM series_items WHERE categoryId = :categoryId")
    suspend fun getSeriesItemsByCategoryCount(categoryId: String): Int

    @Query("SELECT * FROM series_items WHERE categoryId = :categoryId ORDER BY addedDate DESC LIMIT :limit OFFSET :offset")
    suspend fun getSeriesItemsByCategoryPaged(categoryId: String, limit: Int, offset: Int): List<SeriesItemEntity>

    /**
     * Any NULL ratings sort last under DESC.
     */
    @Query("SELECT * FROM series_items ORDER BY rating DESC LIMIT :limit OFFSET :offset")
    suspend fun getSeriesItemsPagedRating(limit: Int, offset: Int): List<SeriesItemEntity>

    @Query("SELECT * FROM series_items WHERE categoryId = :categoryId ORDER BY rating DESC LIMIT :limit OFFSET :offset")
    suspend fun getSeriesItemsByCategoryPagedRating(categoryId: String, limit: Int, offset: Int): List<SeriesItemEntity>

    /**
     * Ordering follows the column's collation, BINARY by default, so case affects order.
     */
    @Query("SELECT * FROM series_items ORDER BY name ASC LIMIT :limit OFFSET :offset")
    suspend fun getSeriesItemsPagedAlphabetical(limit: Int, offset: Int): List<SeriesItemEntity>

    @Query("SELECT * FROM series_items WHERE categoryId = :categoryId ORDER BY name ASC LIMIT :limit OFFSET :offset")
    suspend fun getSeriesItemsByCategoryPagedAlphabetical(categoryId: String, limit: Int, offset: Int): List<SeriesItemEntity>

    @Query("SELECT * FROM series_items ORDER BY year DESC LIMIT :limit OFFSET :offset")
    suspend fun getSeriesItemsPagedYear(limit: Int, offset: Int): List<SeriesItemEntity>

    @Query("SELECT * FROM series_items WHERE categoryId = :categoryId ORDER BY year DESC LIMIT :limit OFFSET :offset")
    suspend fun getSeriesItemsByCategoryPagedYear(categoryId: String, limit: Int, offset: Int): List<SeriesItemEntity>

    /**
     * Same LIKE matching and unordered 50-row cap as searchVod.
     */
    @Query("SELECT * FROM series_items WHERE name LIKE '%' || :query || '%' LIMIT 50")
    suspend fun searchSeries(query: String): List<SeriesItemEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM series_items WHERE id = :seriesId LIMIT 1")
    suspend fun getSeriesItemById(seriesId: String): SeriesItemEntity?

    @Upsert
    suspend fun upsertSeriesItems(items: List<SeriesItemEntity>)

    /**
     * Leaves favourites, seasons and episodes in place; clearAllContent also clears seasons and
     * episodes.
     */
    @Query("DELETE FROM series_items")
    suspend fun deleteAllSeriesItems()


    // --- Favorites: Series ---
    @Query("""
        SELECT i.* FROM series_items i 
        INNER JOIN favorite_series f ON i.id = f.seriesId 
        ORDER BY f.createdAt DESC
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Newest favourite first; series favourites without a series_items row are dropped by the
     * join.
     */
    suspend fun getFavoriteSeriesItemsPaged(limit: Int, offset: Int): List<SeriesItemEntity>

    /**
     * Counts favourite rows alone, without the join.
     */
    @Query("SELECT COUNT(*) FROM favorite_series")
    suspend fun getFavoriteSeriesCount(): Int

    @Upsert
    suspend fun upsertFavoriteSeries(favorite: FavoriteSeriesEntity)

    @Query("DELETE FROM favorite_series WHERE seriesId = :seriesId")
    suspend fun deleteFavoriteSeries(seriesId: String)

    /**
     * EXISTS yields 0 or 1, mapped to Boolean.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorite_series WHERE seriesId = :seriesId)")
    suspend fun isSeriesFavorite(seriesId: String): Boolean

    // --- Series Seasons & Episodes ---
    @Query("SELECT * FROM series_seasons WHERE seriesId = :seriesId ORDER BY seasonNumber ASC")
    suspend fun getSeriesSeasons(seriesId: String): List<SeriesSeasonEntity>

    /**
     * Both keys must match; an unknown season returns an empty list.
     */
    @Query("SELECT * FROM series_episodes WHERE seriesId = :seriesId AND seasonNumber = :seasonNumber ORDER BY episodeNumber ASC")
    suspend fun getEpisodesForSeason(seriesId: String, seasonNumber: Int): List<SeriesEpisodeEntity>

    @Upsert
    suspend fun upsertSeriesSeasons(seasons: List<SeriesSeasonEntity>)

    @Upsert
    suspend fun upsertSeriesEpisodes(episodes: List<SeriesEpisodeEntity>)

    /**
     * Removes every season of one series; used by replaceSeriesDetails.
     */
    @Query("DELETE FROM series_seasons WHERE seriesId = :seriesId")
    suspend fun clearSeriesSeasons(seriesId: String)

    @Query("DELETE FROM series_episodes WHERE seriesId = :seriesId")
    suspend fun clearSeriesEpisodes(seriesId: String)

    /**
     * One transaction, so readers never see a series whose old seasons are deleted but whose new
     * ones are not yet written; if any step throws, the deletes roll back too.
     */
    @androidx.room.Transaction
    suspend fun replaceSeriesDetails(seriesId: String, seasons: List<SeriesSeasonEntity>, episodes: List<SeriesEpisodeEntity>) {
        // Deleting first drops seasons and episodes absent from the new lists, which an upsert
        // alone would keep.
        clearSeriesSeasons(seriesId)
        clearSeriesEpisodes(seriesId)
        // Empty lists leave the series with no seasons or episodes.
        upsertSeriesSeasons(seasons)
        upsertSeriesEpisodes(episodes)
    }

    @Query("DELETE FROM series_seasons")
    suspend fun deleteAllSeriesSeasons()

    @Query("DELETE FROM series_episodes")
    suspend fun deleteAllSeriesEpisodes()


    // --- Live TV ---
    @Query("SELECT * FROM live_categories ORDER BY sortOrder ASC, id ASC")
    suspend fun getLiveCategories(): List<LiveCategoryEntity>

    @Upsert
    suspend fun upsertLiveCategories(categories: List<LiveCategoryEntity>)

    /**
     * favorite_channels rows survive, so favourites return once channels with the same ids are
     * reloaded.
     */
    @Query("DELETE FROM live_channels")
    suspend fun deleteAllLiveChannels()

    /**
     * No ORDER BY, so row order is whatever SQLite returns.
     */
    @Query("SELECT * FROM live_channels")
    suspend fun getAllLiveChannels(): List<LiveChannelEntity>

    @Query("SELECT * FROM live_channels WHERE categoryId = :categoryId")
    suspend fun getLiveChannelsByCategory(categoryId: String): List<LiveChannelEntity>

    @Upsert
    suspend fun upsertLiveChannels(channels: List<LiveChannelEntity>)

    /**
     * Ordered by channel name rather than favourite time, and unpaged, unlike the VOD and series
     * favourites.
     */
    @Query("SELECT c.* FROM live_channels c INNER JOIN favorite_channels f ON c.id = f.channelId ORDER BY c.name ASC")
    suspend fun getFavoriteLiveChannels(): List<LiveChannelEntity>

    @Upsert
    suspend fun upsertFavoriteChannel(channel: FavoriteChannelEntity)

    @Query("DELETE FROM favorite_channels WHERE channelId = :channelId")
    suspend fun deleteFavoriteChannel(channelId: String)

    @Query("SELECT EXISTS(SELECT 1 FROM favorite_channels WHERE channelId = :channelId)")
    suspend fun isChannelFavorite(channelId: String): Boolean

    // --- EPG ---
    @Upsert
    suspend fun upsertLiveProgrammes(programmes: List<LiveProgrammeEntity>)

    /**
     * Overlap test: a programme matches when it ends at or after since and starts at or before
     * until, so shows crossing either edge are kept. E.g. with since 1000 and until 2000,
     * programmes 900–1100 and 1900–2500 match but 2001–2100 does not.
     */
    @Query("SELECT * FROM live_programmes WHERE channelId = :channelId AND stopMillis >= :since AND startMillis <= :until ORDER BY startMillis ASC")
    suspend fun getProgrammesForChannel(channelId: String, since: Long, until: Long): List<LiveProgrammeEntity>

    /**
     * Same window for several channels; Room binds one parameter per id, so very long lists can
     * exceed SQLite's host-parameter limit. Results from all channels are interleaved by start
     * time.
     */
    @Query("SELECT * FROM live_programmes WHERE channelId IN (:channelIds) AND stopMillis >= :since AND startMillis <= :until ORDER BY startMillis ASC")
    suspend fun getProgrammesByChannelIds(channelIds: List<String>, since: Long, until: Long): List<LiveProgrammeEntity>

    @Query("DELETE FROM live_programmes")
    suspend fun deleteAllLiveProgrammes()

    /**
     * Strictly less than: a programme ending exactly at before is kept, matching the inclusive
     * stopMillis bound of the window queries.
     */
    @Query("DELETE FROM live_programmes WHERE stopMillis < :before")
    suspend fun clearOldProgrammes(before: Long)

    @Query("SELECT COUNT(*) FROM live_programmes")
    suspend fun getLiveProgrammesCount(): Int

    /**
     * clearAllContent calls this together with the other live deletes.
     */
    @Query("DELETE FROM live_categories")
    suspend fun deleteAllLiveCategories()


    // --- Downloads ---
    @Query("SELECT * FROM downloads ORDER BY addedAt DESC")
    suspend fun getAllDownloads(): List<DownloadEntity>

    /**
     * Returns null when no download has this id.
     */
    @Query("SELECT * FROM downloads WHERE id = :id LIMIT 1")
    suspend fun getDownloadById(id: String): DownloadEntity?

    @Upsert
    suspend fun upsertDownload(download: DownloadEntity)

    @Query("DELETE FROM downloads WHERE id = :id")
    suspend fun deleteDownload(id: String)

    /**
     * status is compared as plain text, so the value must match the stored spelling exactly.
     */
    @Query("SELECT * FROM downloads WHERE status = :status ORDER BY addedAt DESC")
    suspend fun getDownloadsByStatus(status: String): List<DownloadEntity>


    // --- Settings ---
    @Query("SELECT * FROM settings WHERE key = :key LIMIT 1")
    suspend fun getSetting(key: String): SettingsEntity?

    @Upsert
    suspend fun upsertSetting(setting: SettingsEntity)

    /**
     * Removes every key; clearAllContent calls it, so a content wipe also resets settings.
     */
    @Query("DELETE FROM settings")
    suspend fun deleteAllSettings()

    // --- Wipe All ---
    @androidx.room.Transaction
    suspend fun clearAllContent() {
        // All ten deletes share one transaction, so a failure leaves every table as it was.
        // Providers, downloads and the three favourite tables are not cleared.
        deleteAllVodCategories()
        deleteAllVodItems()
        deleteAllSeriesCategories()
        deleteAllSeriesItems()
        deleteAllSeriesSeasons()
        deleteAllSeriesEpisodes()
        deleteAllLiveCategories()
        deleteAllLiveChannels()
        deleteAllLiveProgrammes()
        deleteAllSettings()
    }

    /**
     * An unknown id updates no row and raises no error; Room binds the Boolean as 0 or 1.
     */
    @Query("UPDATE live_categories SET isHidden = :isHidden WHERE id = :id")
    suspend fun updateLiveCategoryVisibility(id: String, isHidden: Boolean)

    @Query("UPDATE vod_categories SET isHidden = :isHidden WHERE id = :id")
    suspend fun updateVodCategoryVisibility(id: String, isHidden: Boolean)

    @Query("UPDATE series_categories SET isHidden = :isHidden WHERE id = :id")
    suspend fun updateSeriesCategoryVisibility(id: String, isHidden: Boolean)

    /**
     * Category getters order by sortOrder then id, so equal sortOrder values fall back to id
     * order; reordering a list takes one call per category.
     */
    @Query("UPDATE live_categories SET sortOrder = :sortOrder WHERE id = :id")
    suspend fun updateLiveCategoryOrder(id: String, sortOrder: Int)

    @Query("UPDATE vod_categories SET sortOrder = :sortOrder WHERE id = :id")
    suspend fun updateVodCategoryOrder(id: String, sortOrder: Int)

    @Query("UPDATE series_categories SET sortOrder = :sortOrder WHERE id = :id")
    suspend fun updateSeriesCategoryOrder(id: String, sortOrder: Int)
}
