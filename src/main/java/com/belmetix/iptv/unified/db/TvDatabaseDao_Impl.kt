/*
 * Implements every TvDatabaseDao call for the provider, catalogue, favourite, guide, download and
 * settings tables on Room's SQLite driver API. Reads hand a SQL string and a row reader to
 * queryList, or go to queryLong for COUNT and EXISTS, on a read-only connection. Deletes and
 * updates go through execute, and saves through one EntityUpsertAdapter per table, both inside a
 * write transaction. A row reader resolves its column indices once per prepared statement and
 * returns a closure that queryList calls for each row it steps to. Every bound value, from queries
 * and adapters alike, passes through bindArgs, which holds the one Kotlin-to-SQLite type mapping.
 */
package com.belmetix.iptv.unified.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Hand-written counterpart of what Room's compiler would generate for TvDatabaseDao, on the same
 * driver API as TvDatabase_Impl: each query prepares its statement on a connection lent by
 * performSuspending, each @Upsert goes through an EntityUpsertAdapter (insert, or update by primary
 * key when the row exists), and the @Transaction bodies of the interface run inside
 * performInTransactionSuspending. Table and column names are those of TvDatabase_Impl's DDL.
 */
public class TvDatabaseDao_Impl(
    private val __db: RoomDatabase
) : TvDatabaseDao {

    // --- Upsert adapters, one per table, SQL in the DDL's column order ---

    private val __upsertAdapterOfProviderConfigEntity: EntityUpsertAdapter<ProviderConfigEntity> = upsertAdapter<ProviderConfigEntity>(
            "INSERT INTO `provider_config` (`id`,`name`,`serverUrl`,`username`,`password`,`type`,`isActive`) VALUES (?,?,?,?,?,?,?)",
            "UPDATE `provider_config` SET `id` = ?,`name` = ?,`serverUrl` = ?,`username` = ?,`password` = ?,`type` = ?,`isActive` = ? WHERE `id` = ?") {
        // Seven values in the INSERT column order; the UPDATE binds them again plus id for its
        // WHERE, and isActive goes in as 1 or 0.
        listOf(it.id, it.name, it.serverUrl, it.username, it.password, it.type, it.isActive)
    }

    private val __upsertAdapterOfVodCategoryEntity: EntityUpsertAdapter<VodCategoryEntity> = upsertAdapter<VodCategoryEntity>(
            "INSERT INTO `vod_categories` (`id`,`name`,`sortOrder`,`isHidden`) VALUES (?,?,?,?)",
            "UPDATE `vod_categories` SET `id` = ?,`name` = ?,`sortOrder` = ?,`isHidden` = ? WHERE `id` = ?") {
        // Saving an existing category id overwrites its name, sortOrder and hidden flag together,
        // so a save can undo a visibility or order change made earlier.
        listOf(it.id, it.name, it.sortOrder, it.isHidden)
    }

    private val __upsertAdapterOfVodItemEntity: EntityUpsertAdapter<VodItemEntity> = upsertAdapter<VodItemEntity>(
            "INSERT INTO `vod_items` (`id`,`categoryId`,`name`,`iconUrl`,`description`,`synopsis`,`rating`,`year`,`addedDate`,`containerExtension`,`streamUrl`,`syncId`,`sortOrder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
            "UPDATE `vod_items` SET `id` = ?,`categoryId` = ?,`name` = ?,`iconUrl` = ?,`description` = ?,`synopsis` = ?,`rating` = ?,`year` = ?,`addedDate` = ?,`containerExtension` = ?,`streamUrl` = ?,`syncId` = ?,`sortOrder` = ? WHERE `id` = ?") {
        // Thirteen values for thirteen placeholders; nullable fields such as iconUrl, year or
        // addedDate bind as NULL. Reordering this list without the SQL would shift values into the
        // wrong columns.
        listOf(it.id, it.categoryId, it.name, it.iconUrl, it.description, it.synopsis, it.rating, it.year, it.addedDate, it.containerExtension, it.streamUrl, it.syncId, it.sortOrder)
    }

    private val __upsertAdapterOfSeriesCategoryEntity: EntityUpsertAdapter<SeriesCategoryEntity> = upsertAdapter<SeriesCategoryEntity>(
            "INSERT INTO `series_categories` (`id`,`name`,`sortOrder`,`isHidden`) VALUES (?,?,?,?)",
            "UPDATE `series_categories` SET `id` = ?,`name` = ?,`sortOrder` = ?,`isHidden` = ? WHERE `id` = ?") {
        // Same four-value layout as the movie categories, written to series_categories.
        listOf(it.id, it.name, it.sortOrder, it.isHidden)
    }

    private val __upsertAdapterOfSeriesItemEntity: EntityUpsertAdapter<SeriesItemEntity> = upsertAdapter<SeriesItemEntity>(
            "INSERT INTO `series_items` (`id`,`categoryId`,`name`,`iconUrl`,`description`,`synopsis`,`rating`,`year`,`addedDate`,`syncId`,`sortOrder`) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
            "UPDATE `series_items` SET `id` = ?,`categoryId` = ?,`name` = ?,`iconUrl` = ?,`description` = ?,`synopsis` = ?,`rating` = ?,`year` = ?,`addedDate` = ?,`syncId` = ?,`sortOrder` = ? WHERE `id` = ?") {
        // Eleven values: the movie layout without containerExtension and streamUrl.
        listOf(it.id, it.categoryId, it.name, it.iconUrl, it.description, it.synopsis, it.rating, it.year, it.addedDate, it.syncId, it.sortOrder)
    }

    private val __upsertAdapterOfSeriesSeasonEntity: EntityUpsertAdapter<SeriesSeasonEntity> = upsertAdapter<SeriesSeasonEntity>(
            "INSERT INTO `series_seasons` (`id`,`seriesId`,`seasonNumber`,`name`,`sortOrder`) VALUES (?,?,?,?,?)",
            "UPDATE `series_seasons` SET `id` = ?,`seriesId` = ?,`seasonNumber` = ?,`name` = ?,`sortOrder` = ? WHERE `id` = ?") {
        // The season's own id is the conflict key; seriesId and seasonNumber are plain values
        // here.
        listOf(it.id, it.seriesId, it.seasonNumber, it.name, it.sortOrder)
    }

    private val __upsertAdapterOfSeriesEpisodeEntity: EntityUpsertAdapter<SeriesEpisodeEntity> = upsertAdapter<SeriesEpisodeEntity>(
            "INSERT INTO `series_episodes` (`id`,`seriesId`,`seasonNumber`,`episodeNumber`,`title`,`synopsis`,`rating`,`containerExtension`,`streamUrl`,`iconUrl`,`sortOrder`) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
            "UPDATE `series_episodes` SET `id` = ?,`seriesId` = ?,`seasonNumber` = ?,`episodeNumber` = ?,`title` = ?,`synopsis` = ?,`rating` = ?,`containerExtension` = ?,`streamUrl` = ?,`iconUrl` = ?,`sortOrder` = ? WHERE `id` = ?") {
        // Eleven values; seasonNumber and episodeNumber are stored as integers and read back with
        // toInt.
        listOf(it.id, it.seriesId, it.seasonNumber, it.episodeNumber, it.title, it.synopsis, it.rating, it.containerExtension, it.streamUrl, it.iconUrl, it.sortOrder)
    }

    private val __upsertAdapterOfFavoriteVodEntity: EntityUpsertAdapter<FavoriteVodEntity> = upsertAdapter<FavoriteVodEntity>(
            "INSERT INTO `favorite_vod` (`vodId`,`providerId`,`name`,`iconUrl`,`createdAt`) VALUES (?,?,?,?,?)",
            "UPDATE `favorite_vod` SET `vodId` = ?,`providerId` = ?,`name` = ?,`iconUrl` = ?,`createdAt` = ? WHERE `vodId` = ?") {
        // Keyed by vodId, so favouriting a movie again updates its row, createdAt included, which
        // moves it within the createdAt DESC favourites order.
        listOf(it.vodId, it.providerId, it.name, it.iconUrl, it.createdAt)
    }

    private val __upsertAdapterOfFavoriteSeriesEntity: EntityUpsertAdapter<FavoriteSeriesEntity> = upsertAdapter<FavoriteSeriesEntity>(
            "INSERT INTO `favorite_series` (`seriesId`,`providerId`,`name`,`iconUrl`,`createdAt`) VALUES (?,?,?,?,?)",
            "UPDATE `favorite_series` SET `seriesId` = ?,`providerId` = ?,`name` = ?,`iconUrl` = ?,`createdAt` = ? WHERE `seriesId` = ?") {
        // Same as the favourite movies, keyed by seriesId.
        listOf(it.seriesId, it.providerId, it.name, it.iconUrl, it.createdAt)
    }

    private val __upsertAdapterOfFavoriteChannelEntity: EntityUpsertAdapter<FavoriteChannelEntity> = upsertAdapter<FavoriteChannelEntity>(
            "INSERT INTO `favorite_channels` (`channelId`,`providerId`,`name`,`iconUrl`,`createdAt`) VALUES (?,?,?,?,?)",
            "UPDATE `favorite_channels` SET `channelId` = ?,`providerId` = ?,`name` = ?,`iconUrl` = ?,`createdAt` = ? WHERE `channelId` = ?") {
        // Keyed by channelId; the favourite channels query sorts by channel name, so createdAt
        // does not affect that list's order.
        listOf(it.channelId, it.providerId, it.name, it.iconUrl, it.createdAt)
    }

    private val __upsertAdapterOfLiveCategoryEntity: EntityUpsertAdapter<LiveCategoryEntity> = upsertAdapter<LiveCategoryEntity>(
            "INSERT INTO `live_categories` (`id`,`name`,`sortOrder`,`isHidden`) VALUES (?,?,?,?)",
            "UPDATE `live_categories` SET `id` = ?,`name` = ?,`sortOrder` = ?,`isHidden` = ? WHERE `id` = ?") {
        // Live categories use the same four-value category layout.
        listOf(it.id, it.name, it.sortOrder, it.isHidden)
    }

    private val __upsertAdapterOfLiveChannelEntity: EntityUpsertAdapter<LiveChannelEntity> = upsertAdapter<LiveChannelEntity>(
            "INSERT INTO `live_channels` (`id`,`categoryId`,`name`,`iconUrl`,`epgChannelId`,`nowTitle`,`nowTime`,`nowDescription`,`nextTitle`,`nextTime`,`streamUrl`,`sortOrder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
            "UPDATE `live_channels` SET `id` = ?,`categoryId` = ?,`name` = ?,`iconUrl` = ?,`epgChannelId` = ?,`nowTitle` = ?,`nowTime` = ?,`nowDescription` = ?,`nextTitle` = ?,`nextTime` = ?,`streamUrl` = ?,`sortOrder` = ? WHERE `id` = ?") {
        // Twelve values; the now and next programme fields are stored on the channel row itself.
        listOf(it.id, it.categoryId, it.name, it.iconUrl, it.epgChannelId, it.nowTitle, it.nowTime, it.nowDescription, it.nextTitle, it.nextTime, it.streamUrl, it.sortOrder)
    }

    private val __upsertAdapterOfLiveProgrammeEntity: EntityUpsertAdapter<LiveProgrammeEntity> = upsertAdapter<LiveProgrammeEntity>(
            "INSERT INTO `live_programmes` (`id`,`channelId`,`title`,`description`,`startMillis`,`stopMillis`) VALUES (?,?,?,?,?,?)",
            "UPDATE `live_programmes` SET `id` = ?,`channelId` = ?,`title` = ?,`description` = ?,`startMillis` = ?,`stopMillis` = ? WHERE `id` = ?") {
        // startMillis and stopMillis bind as integers, the form in which the guide queries compare
        // them with their since, until and before bounds.
        listOf(it.id, it.channelId, it.title, it.description, it.startMillis, it.stopMillis)
    }

    private val __upsertAdapterOfSettingsEntity: EntityUpsertAdapter<SettingsEntity> = upsertAdapter<SettingsEntity>(
            "INSERT INTO `settings` (`key`,`value`) VALUES (?,?)",
            "UPDATE `settings` SET `key` = ?,`value` = ? WHERE `key` = ?") {
        // The key is both the first column and the WHERE value: saving key "a" again binds ("a",
        // new value, "a") and replaces the stored value.
        listOf(it.key, it.value)
    }

    private val __upsertAdapterOfDownloadEntity: EntityUpsertAdapter<DownloadEntity> = upsertAdapter<DownloadEntity>(
            "INSERT INTO `downloads` (`id`,`title`,`type`,`remoteUrl`,`localPath`,`progress`,`status`,`addedAt`,`seriesId`,`seasonNumber`,`episodeNumber`,`errorMessage`,`totalSize`,`downloadedSize`,`iconUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
            "UPDATE `downloads` SET `id` = ?,`title` = ?,`type` = ?,`remoteUrl` = ?,`localPath` = ?,`progress` = ?,`status` = ?,`addedAt` = ?,`seriesId` = ?,`seasonNumber` = ?,`episodeNumber` = ?,`errorMessage` = ?,`totalSize` = ?,`downloadedSize` = ?,`iconUrl` = ? WHERE `id` = ?") {
        // Fifteen values; progress is a Float and binds as REAL, while the optional series fields
        // and errorMessage bind as NULL when absent.
        listOf(it.id, it.title, it.type, it.remoteUrl, it.localPath, it.progress, it.status, it.addedAt, it.seriesId, it.seasonNumber, it.episodeNumber, it.errorMessage, it.totalSize, it.downloadedSize, it.iconUrl)
    }

    // --- Row readers: column indices looked up once per statement, then one entity per row ---

    private fun readProviderConfig(s: SQLiteStatement): () -> ProviderConfigEntity {
        // getColumnIndexOrThrow throws when the result has no column of that name, so every query
        // given this reader must return all seven columns, as SELECT * does.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(s, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(s, "name")
        val _columnIndexOfServerUrl: Int = getColumnIndexOrThrow(s, "serverUrl")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(s, "username")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(s, "password")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(s, "type")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(s, "isActive")
        // The closure reads whatever row the statement is on, so it is only valid after step() has
        // returned true; isActive is true for any non-zero integer.
        return {
            ProviderConfigEntity(
                id = s.getText(_columnIndexOfId),
                name = s.getText(_columnIndexOfName),
                serverUrl = s.getText(_columnIndexOfServerUrl),
                username = s.getText(_columnIndexOfUsername),
                password = s.getText(_columnIndexOfPassword),
                type = s.getText(_columnIndexOfType),
                isActive = s.getLong(_columnIndexOfIsActive) != 0L
            )
        }
    }

    /**
     * Indices are found by name, so the column order in the SELECT does not matter.
     */
    private fun readVodCategory(s: SQLiteStatement): () -> VodCategoryEntity {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(s, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(s, "name")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(s, "sortOrder")
        val _columnIndexOfIsHidden: Int = getColumnIndexOrThrow(s, "isHidden")
        return {
            VodCategoryEntity(
                id = s.getText(_columnIndexOfId),
                name = s.getText(_columnIndexOfName),
                sortOrder = s.getLong(_columnIndexOfSortOrder).toInt(),
                isHidden = s.getLong(_columnIndexOfIsHidden) != 0L
            )
        }
    }

    /**
     * SELECT i.* in the favourites join returns unprefixed column names, so this one reader serves
     * both the plain and the joined movie queries.
     */
    private fun readVodItem(s: SQLiteStatement): () -> VodItemEntity {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(s, "id")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(s, "categoryId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(s, "name")
        val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(s, "iconUrl")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(s, "description")
        val _columnIndexOfSynopsis: Int = getColumnIndexOrThrow(s, "synopsis")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(s, "rating")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(s, "year")
        val _columnIndexOfAddedDate: Int = getColumnIndexOrThrow(s, "addedDate")
        val _columnIndexOfContainerExtension: Int = getColumnIndexOrThrow(s, "containerExtension")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(s, "streamUrl")
        val _columnIndexOfSyncId: Int = getColumnIndexOrThrow(s, "syncId")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(s, "sortOrder")
        // Each nullable column is checked with isNull first, so SQL NULL becomes a Kotlin null;
        // year is narrowed from Long to Int.
        return {
            VodItemEntity(
                id = s.getText(_columnIndexOfId),
                categoryId = s.getText(_columnIndexOfCategoryId),
                name = s.getText(_columnIndexOfName),
                iconUrl = if (s.isNull(_columnIndexOfIconUrl)) null else s.getText(_columnIndexOfIconUrl),
                description = if (s.isNull(_columnIndexOfDescription)) null else s.getText(_columnIndexOfDescription),
                synopsis = if (s.isNull(_columnIndexOfSynopsis)) null else s.getText(_columnIndexOfSynopsis),
                rating = if (s.isNull(_columnIndexOfRating)) null else s.getText(_columnIndexOfRating),
                year = if (s.isNull(_columnIndexOfYear)) null else s.getLong(_columnIndexOfYear).toInt(),
                addedDate = if (s.isNull(_columnIndexOfAddedDate)) null else s.getLong(_columnIndexOfAddedDate),
                containerExtension = if (s.isNull(_columnIndexOfContainerExtension)) null else s.getText(_columnIndexOfContainerExtension),
                streamUrl = if (s.isNull(_columnIndexOfStreamUrl)) null else s.getText(_columnIndexOfStreamUrl),
                syncId = s.getLong(_columnIndexOfSyncId),
                sortOrder = s.getLong(_columnIndexOfSortOrder).toInt()
            )
        }
    }

    /**
     * Same four columns and conversions as readVodCategory.
     */
    private fun readSeriesCategory(s: SQLiteStatement): () -> SeriesCategoryEntity {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(s, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(s, "name")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(s, "sortOrder")
        val _columnIndexOfIsHidden: Int = getColumnIndexOrThrow(s, "isHidden")
        return {
            SeriesCategoryEntity(
                id = s.getText(_columnIndexOfId),
                name = s.getText(_columnIndexOfName),
                sortOrder = s.getLong(_columnIndexOfSortOrder).toInt(),
                isHidden = s.getLong(_columnIndexOfIsHidden) != 0L
            )
        }
    }

    /**
     * Like readVodItem, minus the container and stream columns.
     */
    private fun readSeriesItem(s: SQLiteStatement): () -> SeriesItemEntity {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(s, "id")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(s, "categoryId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(s, "name")
        val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(s, "iconUrl")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(s, "description")
        val _columnIndexOfSynopsis: Int = getColumnIndexOrThrow(s, "synopsis")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(s, "rating")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(s, "year")
        val _columnIndexOfAddedDate: Int = getColumnIndexOrThrow(s, "addedDate")
        val _columnIndexOfSyncId: Int = getColumnIndexOrThrow(s, "syncId")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(s, "sortOrder")
        // syncId and sortOrder have no null check and are read as plain numbers.
        return {
            SeriesItemEntity(
                id = s.getText(_columnIndexOfId),
                categoryId = s.getText(_columnIndexOfCategoryId),
                name = s.getText(_columnIndexOfName),
                iconUrl = if (s.isNull(_columnIndexOfIconUrl)) null else s.getText(_columnIndexOfIconUrl),
                description = if (s.isNull(_columnIndexOfDescription)) null else s.getText(_columnIndexOfDescription),
                synopsis = if (s.isNull(_columnIndexOfSynopsis)) null else s.getText(_columnIndexOfSynopsis),
                rating = if (s.isNull(_columnIndexOfRating)) null else s.getText(_columnIndexOfRating),
                year = if (s.isNull(_columnIndexOfYear)) null else s.getLong(_columnIndexOfYear).toInt(),
                addedDate = if (s.isNull(_columnIndexOfAddedDate)) null else s.getLong(_columnIndexOfAddedDate),
                syncId = s.getLong(_columnIndexOfSyncId),
                sortOrder = s.getLong(_columnIndexOfSortOrder).toInt()
            )
        }
    }

    /**
     * All five season columns are read as non-null values.
     */
    private fun readSeriesSeason(s: SQLiteStatement): () -> SeriesSeasonEntity {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(s, "id")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(s, "seriesId")
        val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(s, "seasonNumber")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(s, "name")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(s, "sortOrder")
        return {
            SeriesSeasonEntity(
                id = s.getText(_columnIndexOfId),
                seriesId = s.getText(_columnIndexOfSeriesId),
                seasonNumber = s.getLong(_columnIndexOfSeasonNumber).toInt(),
                name = s.getText(_columnIndexOfName),
                sortOrder = s.getLong(_columnIndexOfSortOrder).toInt()
            )
        }
    }

    /**
     * title is read as non-null text; synopsis, rating, containerExtension, streamUrl and iconUrl
     * may be NULL.
     */
    private fun readSeriesEpisode(s: SQLiteStatement): () -> SeriesEpisodeEntity {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(s, "id")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(s, "seriesId")
        val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(s, "seasonNumber")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(s, "episodeNumber")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(s, "title")
        val _columnIndexOfSynopsis: Int = getColumnIndexOrThrow(s, "synopsis")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(s, "rating")
        val _columnIndexOfContainerExtension: Int = getColumnIndexOrThrow(s, "containerExtension")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(s, "streamUrl")
        val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(s, "iconUrl")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(s, "sortOrder")
        return {
            SeriesEpisodeEntity(
                id = s.getText(_columnIndexOfId),
                seriesId = s.getText(_columnIndexOfSeriesId),
                seasonNumber = s.getLong(_columnIndexOfSeasonNumber).toInt(),
                episodeNumber = s.getLong(_columnIndexOfEpisodeNumber).toInt(),
                title = s.getText(_columnIndexOfTitle),
                synopsis = if (s.isNull(_columnIndexOfSynopsis)) null else s.getText(_columnIndexOfSynopsis),
                rating = if (s.isNull(_columnIndexOfRating)) null else s.getText(_columnIndexOfRating),
                containerExtension = if (s.isNull(_columnIndexOfContainerExtension)) null else s.getText(_columnIndexOfContainerExtension),
                streamUrl = if (s.isNull(_columnIndexOfStreamUrl)) null else s.getText(_columnIndexOfStreamUrl),
                iconUrl = if (s.isNull(_columnIndexOfIconUrl)) null else s.getText(_columnIndexOfIconUrl),
                sortOrder = s.getLong(_columnIndexOfSortOrder).toInt()
            )
        }
    }

    /**
     * Same four columns and conversions as the other category readers.
     */
    private fun readLiveCategory(s: SQLiteStatement): () -> LiveCategoryEntity {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(s, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(s, "name")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(s, "sortOrder")
        val _columnIndexOfIsHidden: Int = getColumnIndexOrThrow(s, "isHidden")
        return {
            LiveCategoryEntity(
                id = s.getText(_columnIndexOfId),
                name = s.getText(_columnIndexOfName),
                sortOrder = s.getLong(_columnIndexOfSortOrder).toInt(),
                isHidden = s.getLong(_columnIndexOfIsHidden) != 0L
            )
        }
    }

    /**
     * nowTitle, nextTitle and streamUrl are read as non-null text, while iconUrl, epgChannelId,
     * the two times and nowDescription may be NULL.
     */
    private fun readLiveChannel(s: SQLiteStatement): () -> LiveChannelEntity {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(s, "id")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(s, "categoryId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(s, "name")
        val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(s, "iconUrl")
        val _columnIndexOfEpgChannelId: Int = getColumnIndexOrThrow(s, "epgChannelId")
        val _columnIndexOfNowTitle: Int = getColumnIndexOrThrow(s, "nowTitle")
        val _columnIndexOfNowTime: Int = getColumnIndexOrThrow(s, "nowTime")
        val _columnIndexOfNowDescription: Int = getColumnIndexOrThrow(s, "nowDescription")
        val _columnIndexOfNextTitle: Int = getColumnIndexOrThrow(s, "nextTitle")
        val _columnIndexOfNextTime: Int = getColumnIndexOrThrow(s, "nextTime")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(s, "streamUrl")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(s, "sortOrder")
        return {
            LiveChannelEntity(
                id = s.getText(_columnIndexOfId),
                categoryId = s.getText(_columnIndexOfCategoryId),
                name = s.getText(_columnIndexOfName),
                iconUrl = if (s.isNull(_columnIndexOfIconUrl)) null else s.getText(_columnIndexOfIconUrl),
                epgChannelId = if (s.isNull(_columnIndexOfEpgChannelId)) null else s.getText(_columnIndexOfEpgChannelId),
                nowTitle = s.getText(_columnIndexOfNowTitle),
                nowTime = if (s.isNull(_columnIndexOfNowTime)) null else s.getText(_columnIndexOfNowTime),
                nowDescription = if (s.isNull(_columnIndexOfNowDescription)) null else s.getText(_columnIndexOfNowDescription),
                nextTitle = s.getText(_columnIndexOfNextTitle),
                nextTime = if (s.isNull(_columnIndexOfNextTime)) null else s.getText(_columnIndexOfNextTime),
                streamUrl = s.getText(_columnIndexOfStreamUrl),
                sortOrder = s.getLong(_columnIndexOfSortOrder).toInt()
            )
        }
    }

    /**
     * description is the only nullable column; start and stop come back as Long milliseconds.
     */
    private fun readLiveProgramme(s: SQLiteStatement): () -> LiveProgrammeEntity {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(s, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(s, "channelId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(s, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(s, "description")
        val _columnIndexOfStartMillis: Int = getColumnIndexOrThrow(s, "startMillis")
        val _columnIndexOfStopMillis: Int = getColumnIndexOrThrow(s, "stopMillis")
        return {
            LiveProgrammeEntity(
                id = s.getText(_columnIndexOfId),
                channelId = s.getText(_columnIndexOfChannelId),
                title = s.getText(_columnIndexOfTitle),
                description = if (s.isNull(_columnIndexOfDescription)) null else s.getText(_columnIndexOfDescription),
                startMillis = s.getLong(_columnIndexOfStartMillis),
                stopMillis = s.getLong(_columnIndexOfStopMillis)
            )
        }
    }

    /**
     * Both key and value are read as non-null text.
     */
    private fun readSettings(s: SQLiteStatement): () -> SettingsEntity {
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(s, "key")
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(s, "value")
        return {
            SettingsEntity(
                key = s.getText(_columnIndexOfKey),
                value = s.getText(_columnIndexOfValue)
            )
        }
    }

    /**
     * Fifteen columns; progress is stored as REAL and narrowed to Float, while the two sizes stay
     * Long.
     */
    private fun readDownload(s: SQLiteStatement): () -> DownloadEntity {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(s, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(s, "title")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(s, "type")
        val _columnIndexOfRemoteUrl: Int = getColumnIndexOrThrow(s, "remoteUrl")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(s, "localPath")
        val _columnIndexOfProgress: Int = getColumnIndexOrThrow(s, "progress")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(s, "status")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(s, "addedAt")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(s, "seriesId")
        val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(s, "seasonNumber")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(s, "episodeNumber")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(s, "errorMessage")
        val _columnIndexOfTotalSize: Int = getColumnIndexOrThrow(s, "totalSize")
        val _columnIndexOfDownloadedSize: Int = getColumnIndexOrThrow(s, "downloadedSize")
        val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(s, "iconUrl")
        return {
            DownloadEntity(
                id = s.getText(_columnIndexOfId),
                title = s.getText(_columnIndexOfTitle),
                type = s.getText(_columnIndexOfType),
                remoteUrl = s.getText(_columnIndexOfRemoteUrl),
                localPath = if (s.isNull(_columnIndexOfLocalPath)) null else s.getText(_columnIndexOfLocalPath),
                progress = s.getDouble(_columnIndexOfProgress).toFloat(),
                status = s.getText(_columnIndexOfStatus),
                addedAt = s.getLong(_columnIndexOfAddedAt),
                seriesId = if (s.isNull(_columnIndexOfSeriesId)) null else s.getText(_columnIndexOfSeriesId),
                seasonNumber = if (s.isNull(_columnIndexOfSeasonNumber)) null else s.getLong(_columnIndexOfSeasonNumber).toInt(),
                episodeNumber = if (s.isNull(_columnIndexOfEpisodeNumber)) null else s.getLong(_columnIndexOfEpisodeNumber).toInt(),
                errorMessage = if (s.isNull(_columnIndexOfErrorMessage)) null else s.getText(_columnIndexOfErrorMessage),
                totalSize = s.getLong(_columnIndexOfTotalSize),
                downloadedSize = s.getLong(_columnIndexOfDownloadedSize),
                iconUrl = if (s.isNull(_columnIndexOfIconUrl)) null else s.getText(_columnIndexOfIconUrl)
            )
        }
    }

    // --- TvDatabaseDao, in its order ---

    override suspend fun getAllProviders(): List<ProviderConfigEntity> =
        queryList("SELECT * FROM provider_config ORDER BY id ASC", ::readProviderConfig)

    /**
     * LIMIT 1 with no ORDER BY: when more than one row has isActive = 1, the query does not fix
     * which of them comes back; null when none is active.
     */
    override suspend fun getActiveProvider(): ProviderConfigEntity? =
        queryList("SELECT * FROM provider_config WHERE isActive = 1 LIMIT 1", ::readProviderConfig).firstOrNull()

    /**
     * Writes only this row; other providers keep their isActive value, which unsetActiveProviders
     * sets to 0 on every row.
     */
    override suspend fun upsertProvider(provider: ProviderConfigEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfProviderConfigEntity.upsert(_connection, provider)
    }

    override suspend fun unsetActiveProviders(): Unit =
        execute("UPDATE provider_config SET isActive = 0")

    /**
     * Deleting an unknown id changes nothing and raises no error.
     */
    override suspend fun deleteProvider(id: String): Unit =
        execute("DELETE FROM provider_config WHERE id = ?", id)

    /**
     * Only favourites whose movie is still in vod_items come back, newest favourite first.
     * Example: limit 20 and offset 40 return the 41st to 60th of those rows.
     */
    override suspend fun getFavoriteVodItemsPaged(limit: Int, offset: Int): List<VodItemEntity> =
        queryList("SELECT i.* FROM vod_items i INNER JOIN favorite_vod f ON i.id = f.vodId ORDER BY f.createdAt DESC LIMIT ? OFFSET ?", ::readVodItem, limit, offset)

    /**
     * Counts favourite_vod rows alone, including any whose movie is missing from vod_items and so
     * is absent from the paged join.
     */
    override suspend fun getFavoriteVodCount(): Int =
        queryLong("SELECT COUNT(*) FROM favorite_vod").toInt()

    /**
     * One favourite, saved in its own write transaction.
     */
    override suspend fun upsertFavoriteVod(favorite: FavoriteVodEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfFavoriteVodEntity.upsert(_connection, favorite)
    }

    override suspend fun deleteFavoriteVod(vodId: String): Unit =
        execute("DELETE FROM favorite_vod WHERE vodId = ?", vodId)

    /**
     * EXISTS yields 1 or 0, turned into a Boolean by comparing with 0.
     */
    override suspend fun isVodFavorite(vodId: String): Boolean =
        queryLong("SELECT EXISTS(SELECT 1 FROM favorite_vod WHERE vodId = ?)", vodId) != 0L

    /**
     * id breaks ties in sortOrder, so categories with equal order still come back in a fixed
     * sequence.
     */
    override suspend fun getVodCategories(): List<VodCategoryEntity> =
        queryList("SELECT * FROM vod_categories ORDER BY sortOrder ASC, id ASC", ::readVodCategory)

    /**
     * The whole list is saved in one write transaction, so an exception part way through rolls
     * back the rows already written by this call.
     */
    override suspend fun upsertVodCategories(categories: List<VodCategoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfVodCategoryEntity.upsert(_connection, categories)
    }

    /**
     * Removes categories only; rows in vod_items keep their categoryId.
     */
    override suspend fun deleteAllVodCategories(): Unit =
        execute("DELETE FROM vod_categories")

    /**
     * Total over all categories, the count that matches the unfiltered paged queries.
     */
    override suspend fun getVodItemsCount(): Int =
        queryLong("SELECT COUNT(*) FROM vod_items").toInt()

    /**
     * Newest additions first; SQLite sorts NULL below every value, so rows without addedDate come
     * last in DESC order.
     */
    override suspend fun getVodItemsPaged(limit: Int, offset: Int): List<VodItemEntity> =
        queryList("SELECT * FROM vod_items ORDER BY addedDate DESC LIMIT ? OFFSET ?", ::readVodItem, limit, offset)

    /**
     * Uses the same WHERE as the per-category paged queries, so the count and the pages agree.
     */
    override suspend fun getVodItemsByCategoryCount(categoryId: String): Int =
        queryLong("SELECT COUNT(*) FROM vod_items WHERE categoryId = ?", categoryId).toInt()

    /**
     * Same newest-first order as getVodItemsPaged, limited to one category.
     */
    override suspend fun getVodItemsByCategoryPaged(categoryId: String, limit: Int, offset: Int): List<VodItemEntity> =
        queryList("SELECT * FROM vod_items WHERE categoryId = ? ORDER BY addedDate DESC LIMIT ? OFFSET ?", ::readVodItem, categoryId, limit, offset)

    /**
     * Highest stored rating first, with NULL ratings last.
     */
    override suspend fun getVodItemsPagedRating(limit: Int, offset: Int): List<VodItemEntity> =
        queryList("SELECT * FROM vod_items ORDER BY rating DESC LIMIT ? OFFSET ?", ::readVodItem, limit, offset)

    override suspend fun getVodItemsByCategoryPagedRating(categoryId: String, limit: Int, offset: Int): List<VodItemEntity> =
        queryList("SELECT * FROM vod_items WHERE categoryId = ? ORDER BY rating DESC LIMIT ? OFFSET ?", ::readVodItem, categoryId, limit, offset)

    /**
     * Name order uses SQLite's default binary collation, which is case-sensitive: "Zorro" sorts
     * before "alien" because uppercase letters come first.
     */
    override suspend fun getVodItemsPagedAlphabetical(limit: Int, offset: Int): List<VodItemEntity> =
        queryList("SELECT * FROM vod_items ORDER BY name ASC LIMIT ? OFFSET ?", ::readVodItem, limit, offset)

    override suspend fun getVodItemsByCategoryPagedAlphabetical(categoryId: String, limit: Int, offset: Int): List<VodItemEntity> =
        queryList("SELECT * FROM vod_items WHERE categoryId = ? ORDER BY name ASC LIMIT ? OFFSET ?", ::readVodItem, categoryId, limit, offset)

    /**
     * Latest year first; movies without a year come after every dated one.
     */
    override suspend fun getVodItemsPagedYear(limit: Int, offset: Int): List<VodItemEntity> =
        queryList("SELECT * FROM vod_items ORDER BY year DESC LIMIT ? OFFSET ?", ::readVodItem, limit, offset)

    override suspend fun getVodItemsByCategoryPagedYear(categoryId: String, limit: Int, offset: Int): List<VodItemEntity> =
        queryList("SELECT * FROM vod_items WHERE categoryId = ? ORDER BY year DESC LIMIT ? OFFSET ?", ::readVodItem, categoryId, limit, offset)

    /**
     * Substring match: SQLite's LIKE ignores ASCII case by default, and a % or _ in the query acts
     * as a wildcard. An empty query becomes '%%' and matches every movie, capped at 50 rows in no
     * set order.
     */
    override suspend fun searchVod(query: String): List<VodItemEntity> =
        queryList("SELECT * FROM vod_items WHERE name LIKE '%' || ? || '%' LIMIT 50", ::readVodItem, query)

    /**
     * id is the primary key, so at most one row matches; null when there is none.
     */
    override suspend fun getVodItemById(vodId: String): VodItemEntity? =
        queryList("SELECT * FROM vod_items WHERE id = ? LIMIT 1", ::readVodItem, vodId).firstOrNull()

    /**
     * Each item is inserted or updated by id, all in one write transaction.
     */
    override suspend fun upsertVodItems(items: List<VodItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfVodItemEntity.upsert(_connection, items)
    }

    /**
     * favourite_vod rows stay; the favourites join leaves them out until items with those ids are
     * stored again.
     */
    override suspend fun deleteAllVodItems(): Unit =
        execute("DELETE FROM vod_items")

    /**
     * Same ordering rule as the movie categories: sortOrder, then id.
     */
    override suspend fun getSeriesCategories(): List<SeriesCategoryEntity> =
        queryList("SELECT * FROM series_categories ORDER BY sortOrder ASC, id ASC", ::readSeriesCategory)

    /**
     * The whole list is saved in one write transaction.
     */
    override suspend fun upsertSeriesCategories(categories: List<SeriesCategoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfSeriesCategoryEntity.upsert(_connection, categories)
    }

    /**
     * Removes series categories only; series rows are not touched.
     */
    override suspend fun deleteAllSeriesCategories(): Unit =
        execute("DELETE FROM series_categories")

    /**
     * Total over all categories, for unfiltered paging.
     */
    override suspend fun getSeriesItemsCount(): Int =
        queryLong("SELECT COUNT(*) FROM series_items").toInt()

    /**
     * Newest series first, with NULL addedDate last.
     */
    override suspend fun getSeriesItemsPaged(limit: Int, offset: Int): List<SeriesItemEntity> =
        queryList("SELECT * FROM series_items ORDER BY addedDate DESC LIMIT ? OFFSET ?", ::readSeriesItem, limit, offset)

    /**
     * Same filter as the per-category series pages, so count and pages agree.
     */
    override suspend fun getSeriesItemsByCategoryCount(categoryId: String): Int =
        queryLong("SELECT COUNT(*) FROM series_items WHERE categoryId = ?", categoryId).toInt()

    /**
     * Newest-first order limited to one category.
     */
    override suspend fun getSeriesItemsByCategoryPaged(categoryId: String, limit: Int, offset: Int): List<SeriesItemEntity> =
        queryList("SELECT * FROM series_items WHERE categoryId = ? ORDER BY addedDate DESC LIMIT ? OFFSET ?", ::readSeriesItem, categoryId, limit, offset)

    /**
     * Highest stored rating first, NULLs last.
     */
    override suspend fun getSeriesItemsPagedRating(limit: Int, offset: Int): List<SeriesItemEntity> =
        queryList("SELECT * FROM series_items ORDER BY rating DESC LIMIT ? OFFSET ?", ::readSeriesItem, limit, offset)

    /**
     * Rating order within one category.
     */
    override suspend fun getSeriesItemsByCategoryPagedRating(categoryId: String, limit: Int, offset: Int): List<SeriesItemEntity> =
        queryList("SELECT * FROM series_items WHERE categoryId = ? ORDER BY rating DESC LIMIT ? OFFSET ?", ::readSeriesItem, categoryId, limit, offset)

    /**
     * Binary collation, so uppercase initials sort before lowercase ones.
     */
    override suspend fun getSeriesItemsPagedAlphabetical(limit: Int, offset: Int): List<SeriesItemEntity> =
        queryList("SELECT * FROM series_items ORDER BY name ASC LIMIT ? OFFSET ?", ::readSeriesItem, limit, offset)

    /**
     * Case-sensitive name order within one category.
     */
    override suspend fun getSeriesItemsByCategoryPagedAlphabetical(categoryId: String, limit: Int, offset: Int): List<SeriesItemEntity> =
        queryList("SELECT * FROM series_items WHERE categoryId = ? ORDER BY name ASC LIMIT ? OFFSET ?", ::readSeriesItem, categoryId, limit, offset)

    /**
     * Latest year first, undated series last.
     */
    override suspend fun getSeriesItemsPagedYear(limit: Int, offset: Int): List<SeriesItemEntity> =
        queryList("SELECT * FROM series_items ORDER BY year DESC LIMIT ? OFFSET ?", ::readSeriesItem, limit, offset)

    /**
     * Year order within one category.
     */
    override suspend fun getSeriesItemsByCategoryPagedYear(categoryId: String, limit: Int, offset: Int): List<SeriesItemEntity> =
        queryList("SELECT * FROM series_items WHERE categoryId = ? ORDER BY year DESC LIMIT ? OFFSET ?", ::readSeriesItem, categoryId, limit, offset)

    /**
     * Same substring search as searchVod: ASCII case ignored, % and _ act as wildcards, at most 50
     * rows.
     */
    override suspend fun searchSeries(query: String): List<SeriesItemEntity> =
        queryList("SELECT * FROM series_items WHERE name LIKE '%' || ? || '%' LIMIT 50", ::readSeriesItem, query)

    /**
     * Primary-key lookup; null when the series is not stored.
     */
    override suspend fun getSeriesItemById(seriesId: String): SeriesItemEntity? =
        queryList("SELECT * FROM series_items WHERE id = ? LIMIT 1", ::readSeriesItem, seriesId).firstOrNull()

    /**
     * All items are saved in one write transaction.
     */
    override suspend fun upsertSeriesItems(items: List<SeriesItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfSeriesItemEntity.upsert(_connection, items)
    }

    /**
     * Seasons and episodes live in their own tables and are not removed by this.
     */
    override suspend fun deleteAllSeriesItems(): Unit =
        execute("DELETE FROM series_items")

    /**
     * Newest favourite first, limited to series still present in series_items.
     */
    override suspend fun getFavoriteSeriesItemsPaged(limit: Int, offset: Int): List<SeriesItemEntity> =
        queryList("SELECT i.* FROM series_items i INNER JOIN favorite_series f ON i.id = f.seriesId ORDER BY f.createdAt DESC LIMIT ? OFFSET ?", ::readSeriesItem, limit, offset)

    /**
     * Counts every favourite_series row, whether or not its series is still stored.
     */
    override suspend fun getFavoriteSeriesCount(): Int =
        queryLong("SELECT COUNT(*) FROM favorite_series").toInt()

    /**
     * One favourite, inserted or updated by seriesId.
     */
    override suspend fun upsertFavoriteSeries(favorite: FavoriteSeriesEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfFavoriteSeriesEntity.upsert(_connection, favorite)
    }

    override suspend fun deleteFavoriteSeries(seriesId: String): Unit =
        execute("DELETE FROM favorite_series WHERE seriesId = ?", seriesId)

    /**
     * 1 or 0 from EXISTS, compared with 0.
     */
    override suspend fun isSeriesFavorite(seriesId: String): Boolean =
        queryLong("SELECT EXISTS(SELECT 1 FROM favorite_series WHERE seriesId = ?)", seriesId) != 0L

    /**
     * Seasons of one series in ascending number order; an empty list when none are stored.
     */
    override suspend fun getSeriesSeasons(seriesId: String): List<SeriesSeasonEntity> =
        queryList("SELECT * FROM series_seasons WHERE seriesId = ? ORDER BY seasonNumber ASC", ::readSeriesSeason, seriesId)

    /**
     * Both seriesId and seasonNumber must match; episodes come back in episode-number order.
     */
    override suspend fun getEpisodesForSeason(seriesId: String, seasonNumber: Int): List<SeriesEpisodeEntity> =
        queryList("SELECT * FROM series_episodes WHERE seriesId = ? AND seasonNumber = ? ORDER BY episodeNumber ASC", ::readSeriesEpisode, seriesId, seasonNumber)

    /**
     * All seasons are saved in one write transaction.
     */
    override suspend fun upsertSeriesSeasons(seasons: List<SeriesSeasonEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfSeriesSeasonEntity.upsert(_connection, seasons)
    }

    /**
     * All episodes are saved in one write transaction.
     */
    override suspend fun upsertSeriesEpisodes(episodes: List<SeriesEpisodeEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfSeriesEpisodeEntity.upsert(_connection, episodes)
    }

    /**
     * Deletes only this series' seasons; its episodes are removed separately by
     * clearSeriesEpisodes.
     */
    override suspend fun clearSeriesSeasons(seriesId: String): Unit =
        execute("DELETE FROM series_seasons WHERE seriesId = ?", seriesId)

    /**
     * Deletes only this series' episodes.
     */
    override suspend fun clearSeriesEpisodes(seriesId: String): Unit =
        execute("DELETE FROM series_episodes WHERE seriesId = ?", seriesId)

    /**
     * Runs the interface's default body in one transaction, so its writes commit together or not
     * at all.
     */
    override suspend fun replaceSeriesDetails(seriesId: String, seasons: List<SeriesSeasonEntity>, episodes: List<SeriesEpisodeEntity>): Unit = performInTransactionSuspending(__db) {
        // super calls the TvDatabaseDao default implementation of this method.
        super.replaceSeriesDetails(seriesId, seasons, episodes)
    }

    /**
     * Empties the seasons table for every series.
     */
    override suspend fun deleteAllSeriesSeasons(): Unit =
        execute("DELETE FROM series_seasons")

    /**
     * Empties the episodes table for every series.
     */
    override suspend fun deleteAllSeriesEpisodes(): Unit =
        execute("DELETE FROM series_episodes")

    /**
     * Same sortOrder-then-id ordering as the other category lists.
     */
    override suspend fun getLiveCategories(): List<LiveCategoryEntity> =
        queryList("SELECT * FROM live_categories ORDER BY sortOrder ASC, id ASC", ::readLiveCategory)

    /**
     * The whole list is saved in one write transaction.
     */
    override suspend fun upsertLiveCategories(categories: List<LiveCategoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfLiveCategoryEntity.upsert(_connection, categories)
    }

    /**
     * Removes every channel; favourite_channels rows stay and drop out of the favourites join
     * until channels with those ids return.
     */
    override suspend fun deleteAllLiveChannels(): Unit =
        execute("DELETE FROM live_channels")

    /**
     * No ORDER BY, so the row order is left to SQLite.
     */
    override suspend fun getAllLiveChannels(): List<LiveChannelEntity> =
        queryList("SELECT * FROM live_channels", ::readLiveChannel)

    /**
     * Exact match on categoryId, also with no ORDER BY.
     */
    override suspend fun getLiveChannelsByCategory(categoryId: String): List<LiveChannelEntity> =
        queryList("SELECT * FROM live_channels WHERE categoryId = ?", ::readLiveChannel, categoryId)

    /**
     * Channel rows, with their now and next fields, are saved in one write transaction.
     */
    override suspend fun upsertLiveChannels(channels: List<LiveChannelEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfLiveChannelEntity.upsert(_connection, channels)
    }

    /**
     * Favourite channels still present in live_channels, sorted by name in binary, case-sensitive
     * order.
     */
    override suspend fun getFavoriteLiveChannels(): List<LiveChannelEntity> =
        queryList("SELECT c.* FROM live_channels c INNER JOIN favorite_channels f ON c.id = f.channelId ORDER BY c.name ASC", ::readLiveChannel)

    /**
     * Inserted or updated by channelId.
     */
    override suspend fun upsertFavoriteChannel(channel: FavoriteChannelEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfFavoriteChannelEntity.upsert(_connection, channel)
    }

    override suspend fun deleteFavoriteChannel(channelId: String): Unit =
        execute("DELETE FROM favorite_channels WHERE channelId = ?", channelId)

    /**
     * 1 or 0 from EXISTS, compared with 0.
     */
    override suspend fun isChannelFavorite(channelId: String): Boolean =
        queryLong("SELECT EXISTS(SELECT 1 FROM favorite_channels WHERE channelId = ?)", channelId) != 0L

    /**
     * Programmes match on id, so a guide entry saved again with the same id updates in place and
     * is not duplicated.
     */
    override suspend fun upsertLiveProgrammes(programmes: List<LiveProgrammeEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfLiveProgrammeEntity.upsert(_connection, programmes)
    }

    /**
     * Returns programmes that overlap the window. Example: since 10:00 and until 12:00 include
     * 09:30 to 10:15 and 12:00 to 13:00, but not 09:00 to 09:59.
     */
    override suspend fun getProgrammesForChannel(channelId: String, since: Long, until: Long): List<LiveProgrammeEntity> =
        queryList("SELECT * FROM live_programmes WHERE channelId = ? AND stopMillis >= ? AND startMillis <= ? ORDER BY startMillis ASC", ::readLiveProgramme, channelId, since, until)

    /**
     * The SQL is built at call time because the length of the IN list follows channelIds.
     */
    override suspend fun getProgrammesByChannelIds(channelIds: List<String>, since: Long, until: Long): List<LiveProgrammeEntity> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("SELECT * FROM live_programmes WHERE channelId IN (")
        // Adds one comma-separated ? per id: three ids give ?,?,?.
        appendPlaceholders(_stringBuilder, channelIds.size)
        _stringBuilder.append(") AND stopMillis >= ? AND startMillis <= ? ORDER BY startMillis ASC")
        // Ids bind first, filling the IN placeholders, then since and until fill the two trailing
        // ones; this order has to match the SQL text.
        return queryList(_stringBuilder.toString(), ::readLiveProgramme, *channelIds.toTypedArray(), since, until)
    }

    /**
     * Empties the guide for every channel.
     */
    override suspend fun deleteAllLiveProgrammes(): Unit =
        execute("DELETE FROM live_programmes")

    /**
     * A programme whose stopMillis equals before is kept; only those that ended strictly earlier
     * are deleted.
     */
    override suspend fun clearOldProgrammes(before: Long): Unit =
        execute("DELETE FROM live_programmes WHERE stopMillis < ?", before)

    /**
     * Number of guide rows across all channels.
     */
    override suspend fun getLiveProgrammesCount(): Int =
        queryLong("SELECT COUNT(*) FROM live_programmes").toInt()

    /**
     * Removes live categories only; channel rows keep their categoryId.
     */
    override suspend fun deleteAllLiveCategories(): Unit =
        execute("DELETE FROM live_categories")

    /**
     * Newest download first by addedAt.
     */
    override suspend fun getAllDownloads(): List<DownloadEntity> =
        queryList("SELECT * FROM downloads ORDER BY addedAt DESC", ::readDownload)

    /**
     * Primary-key lookup; null when the id is unknown.
     */
    override suspend fun getDownloadById(id: String): DownloadEntity? =
        queryList("SELECT * FROM downloads WHERE id = ? LIMIT 1", ::readDownload, id).firstOrNull()

    /**
     * Inserted or updated by download id, so each progress save rewrites the whole row.
     */
    override suspend fun upsertDownload(download: DownloadEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfDownloadEntity.upsert(_connection, download)
    }

    /**
     * An unknown id deletes nothing and raises no error.
     */
    override suspend fun deleteDownload(id: String): Unit =
        execute("DELETE FROM downloads WHERE id = ?", id)

    /**
     * Exact text match on status, newest first.
     */
    override suspend fun getDownloadsByStatus(status: String): List<DownloadEntity> =
        queryList("SELECT * FROM downloads WHERE status = ? ORDER BY addedAt DESC", ::readDownload, status)

    /**
     * key is the primary key, so LIMIT 1 returns the single match, or null.
     */
    override suspend fun getSetting(key: String): SettingsEntity? =
        queryList("SELECT * FROM settings WHERE key = ? LIMIT 1", ::readSettings, key).firstOrNull()

    /**
     * Inserts a new key or replaces the value of an existing one.
     */
    override suspend fun upsertSetting(setting: SettingsEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfSettingsEntity.upsert(_connection, setting)
    }

    /**
     * Clears every setting row at once.
     */
    override suspend fun deleteAllSettings(): Unit =
        execute("DELETE FROM settings")

    /**
     * The interface's default body runs in a single transaction, so a failure part way leaves the
     * tables as they were before the call.
     */
    override suspend fun clearAllContent(): Unit = performInTransactionSuspending(__db) {
        super.clearAllContent()
    }

    /**
     * isHidden binds as 1 or 0; an unknown id updates nothing.
     */
    override suspend fun updateLiveCategoryVisibility(id: String, isHidden: Boolean): Unit =
        execute("UPDATE live_categories SET isHidden = ? WHERE id = ?", isHidden, id)

    /**
     * Same as the live categories, on vod_categories.
     */
    override suspend fun updateVodCategoryVisibility(id: String, isHidden: Boolean): Unit =
        execute("UPDATE vod_categories SET isHidden = ? WHERE id = ?", isHidden, id)

    /**
     * Same as the live categories, on series_categories.
     */
    override suspend fun updateSeriesCategoryVisibility(id: String, isHidden: Boolean): Unit =
        execute("UPDATE series_categories SET isHidden = ? WHERE id = ?", isHidden, id)

    /**
     * Writes a new sortOrder for one category; the category lists read it back in their ORDER BY.
     */
    override suspend fun updateLiveCategoryOrder(id: String, sortOrder: Int): Unit =
        execute("UPDATE live_categories SET sortOrder = ? WHERE id = ?", sortOrder, id)

    /**
     * Same as the live categories, on vod_categories.
     */
    override suspend fun updateVodCategoryOrder(id: String, sortOrder: Int): Unit =
        execute("UPDATE vod_categories SET sortOrder = ? WHERE id = ?", sortOrder, id)

    /**
     * Same as the live categories, on series_categories.
     */
    override suspend fun updateSeriesCategoryOrder(id: String, sortOrder: Int): Unit =
        execute("UPDATE series_categories SET sortOrder = ? WHERE id = ?", sortOrder, id)

    // --- Shared statement helpers ---

    /**
     * Runs a SELECT and reads every row; the reader looks up its column indices once on the
     * prepared statement and returns the per-row mapper.
     */
    private suspend fun <T> queryList(sql: String, reader: (SQLiteStatement) -> () -> T, vararg args: Any?): List<T> =
        performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            // finally closes the statement even when binding or reading throws.
            try {
                // Arguments are bound before the reader runs; looking up columns only needs the
                // prepared statement, not a stepped row.
                _stmt.bindArgs(args.asList())
                // Called once, so column names are resolved once per query and not once per row.
                val _readRow: () -> T = reader(_stmt)
                val _result: MutableList<T> = mutableListOf()
                // step() returns false once the rows run out; with no rows the result is an empty
                // list.
                while (_stmt.step()) {
                    _result.add(_readRow())
                }
                _result
            } finally {
                _stmt.close()
            }
        }

    /**
     * The first column of the first row (COUNT and EXISTS queries).
     */
    private suspend fun queryLong(sql: String, vararg args: Any?): Long =
        performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            // finally closes the statement whether or not the read succeeds.
            try {
                _stmt.bindArgs(args.asList())
                // No row gives 0; COUNT and EXISTS always return one row, so they never reach that
                // fallback.
                if (_stmt.step()) _stmt.getLong(0) else 0L
            } finally {
                _stmt.close()
            }
        }

    /**
     * UPDATE and DELETE statements, each in its own write transaction.
     */
    private suspend fun execute(sql: String, vararg args: Any?): Unit =
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            // finally closes the statement even when the write throws.
            try {
                _stmt.bindArgs(args.asList())
                // A single step runs the UPDATE or DELETE; its Boolean result is not used.
                _stmt.step()
            } finally {
                _stmt.close()
            }
            // Returned explicitly so the block's value is Unit and not the result of the try
            // expression.
            Unit
        }

    /**
     * Binds in order from index 1: text, integers (Boolean as 1/0), Float as REAL, null as NULL.
     */
    private fun SQLiteStatement.bindArgs(args: List<Any?>) {
        // SQLite parameters are numbered from 1, hence i + 1.
        args.forEachIndexed { i, arg ->
            when (arg) {
                // Float is tested before the Number branch, which would cut it to a whole number
                // with toLong; a value of any other type matches no branch and binds nothing.
                null -> bindNull(i + 1)
                is String -> bindText(i + 1, arg)
                is Boolean -> bindLong(i + 1, if (arg) 1L else 0L)
                is Float -> bindDouble(i + 1, arg.toDouble())
                is Number -> bindLong(i + 1, arg.toLong())
            }
        }
    }

    /**
     * Insert, and on a primary-key conflict update. Every table's primary key is its first column,
     * so the update binds the values and then the first value again for its WHERE clause.
     */
    private fun <T> upsertAdapter(insertSql: String, updateSql: String, values: (T) -> List<Any?>): EntityUpsertAdapter<T> =
        EntityUpsertAdapter(object : EntityInsertAdapter<T>() {
            // The insert runs first; the update is only used when the insert meets an existing
            // primary key.
            protected override fun createQuery(): String = insertSql

            // Binds the values in the INSERT column order.
            protected override fun bind(statement: SQLiteStatement, entity: T) {
                statement.bindArgs(values(entity))
            }
        }, object : EntityDeleteOrUpdateAdapter<T>() {
            // Its SET list repeats every column, the key included, then ends with the WHERE key
            // placeholder.
            protected override fun createQuery(): String = updateSql

            protected override fun bind(statement: SQLiteStatement, entity: T) {
                // values is called once, and its first element is reused as the WHERE key.
                val _values: List<Any?> = values(entity)
                // Appending the first value fills the last placeholder: a download's 15 values
                // bind as 16, the 16th being its id.
                statement.bindArgs(_values + _values[0])
            }
        })

    public companion object {
        // No type converters: every column maps directly to text, integer or real.
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
