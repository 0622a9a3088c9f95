/*
 * Converts between the Room entity classes of this package and the app's model types, with one
 * toModel and one toEntity extension for each pair. Most pairs copy each field across unchanged,
 * so a new field must be added in both directions. Season and programme rows get ids built from
 * their fields on write. Download rows keep their two enum values as names, which are parsed back
 * on read.
 */
package com.belmetix.iptv.unified.db

import com.belmetix.iptv.unified.ContentType
import com.belmetix.iptv.unified.DownloadItem
import com.belmetix.iptv.unified.DownloadStatus
import com.belmetix.iptv.unified.LiveCategory
import com.belmetix.iptv.unified.LiveChannel
import com.belmetix.iptv.unified.LiveProgramme
import com.belmetix.iptv.unified.SeriesCategory
import com.belmetix.iptv.unified.SeriesEpisode
import com.belmetix.iptv.unified.SeriesItem
import com.belmetix.iptv.unified.SeriesSeason
import com.belmetix.iptv.unified.VodCategory
import com.belmetix.iptv.unified.VodItem

/**
 * Category mappers pass fields by position, so their order must match the constructors on both
 * sides.
 */
fun LiveCategoryEntity.toModel() = LiveCategory(id, name, sortOrder, isHidden)

fun LiveCategory.toEntity() = LiveCategoryEntity(id, name, sortOrder, isHidden)

fun VodCategoryEntity.toModel() = VodCategory(id, name, sortOrder, isHidden)

fun VodCategory.toEntity() = VodCategoryEntity(id, name, sortOrder, isHidden)

fun SeriesCategoryEntity.toModel() = SeriesCategory(id, name, sortOrder, isHidden)

fun SeriesCategory.toEntity() = SeriesCategoryEntity(id, name, sortOrder, isHidden)

fun LiveChannelEntity.toModel() = LiveChannel(
    id = id,
    categoryId = categoryId,
    name = name,
    iconUrl = iconUrl,
    epgChannelId = epgChannelId,
    nowTitle = nowTitle,
    nowTime = nowTime,
    nowDescription = nowDescription,
    nextTitle = nextTitle,
    nextTime = nextTime,
    streamUrl = streamUrl
)

fun LiveChannel.toEntity() = LiveChannelEntity(
    id = id,
    categoryId = categoryId,
    name = name,
    iconUrl = iconUrl,
    epgChannelId = epgChannelId,
    nowTitle = nowTitle,
    nowTime = nowTime,
    nowDescription = nowDescription,
    nextTitle = nextTitle,
    nextTime = nextTime,
    streamUrl = streamUrl
)

/**
 * On read, the elvis defaults mean the model never receives null for the container extension or
 * the stream URL.
 */
fun VodItemEntity.toModel() = VodItem(
    id = id,
    categoryId = categoryId,
    name = name,
    iconUrl = iconUrl,
    description = description,
    synopsis = synopsis,
    rating = rating,
    year = year,
    addedDate = addedDate,
    containerExtension = containerExtension ?: "mp4",
    streamUrl = streamUrl ?: ""
)

/**
 * Writes keep the model values as they are, so a row read with nulls and saved again holds "mp4"
 * and an empty string.
 */
fun VodItem.toEntity() = VodItemEntity(
    id = id,
    categoryId = categoryId,
    name = name,
    iconUrl = iconUrl,
    description = description,
    synopsis = synopsis,
    rating = rating,
    year = year,
    addedDate = addedDate,
    containerExtension = containerExtension,
    streamUrl = streamUrl
)

fun SeriesItemEntity.toModel() = SeriesItem(
    id = id,
    categoryId = categoryId,
    name = name,
    iconUrl = iconUrl,
    description = description,
    synopsis = synopsis,
    rating = rating,
    year = year,
    addedDate = addedDate
)

fun SeriesItem.toEntity() = SeriesItemEntity(
    id = id,
    categoryId = categoryId,
    name = name,
    iconUrl = iconUrl,
    description = description,
    synopsis = synopsis,
    rating = rating,
    year = year,
    addedDate = addedDate
)

/**
 * The stored id is not passed to the model; toEntity rebuilds it from the series id and the season
 * number.
 */
fun SeriesSeasonEntity.toModel() = SeriesSeason(seriesId, seasonNumber, name)

/**
 * The id joins the caller's series id and the season number with an underscore: series "42",
 * season 3 gives "42_3", so saving that season again targets the same id.
 */
fun SeriesSeason.toEntity(seriesId: String) = SeriesSeasonEntity(
    id = "${seriesId}_${seasonNumber}",
    seriesId = seriesId,
    seasonNumber = seasonNumber,
    name = name
)

fun SeriesEpisodeEntity.toModel() = SeriesEpisode(
    id = id,
    seriesId = seriesId,
    seasonNumber = seasonNumber,
    episodeNumber = episodeNumber,
    title = title,
    synopsis = synopsis,
    rating = rating,
    containerExtension = containerExtension ?: "mp4",
    streamUrl = streamUrl ?: "",
    iconUrl = iconUrl
)

/**
 * The stored series id comes from the argument, not from the episode's own seriesId field.
 */
fun SeriesEpisode.toEntity(seriesId: String) = SeriesEpisodeEntity(
    id = id,
    seriesId = seriesId,
    seasonNumber = seasonNumber,
    episodeNumber = episodeNumber,
    title = title,
    synopsis = synopsis,
    rating = rating,
    containerExtension = containerExtension,
    streamUrl = streamUrl,
    iconUrl = iconUrl
)

fun LiveProgrammeEntity.toModel() = LiveProgramme(
    channelId = channelId,
    title = title,
    description = description,
    startMillis = startMillis,
    stopMillis = stopMillis
)

/**
 * The id joins the channel and the start time: channel "ch7" starting at 1000 gives "ch7_1000", so
 * two programmes on one channel with the same start share an id.
 */
fun LiveProgramme.toEntity() = LiveProgrammeEntity(
    id = "${channelId}_$startMillis",
    channelId = channelId,
    title = title,
    description = description,
    startMillis = startMillis,
    stopMillis = stopMillis
)

/**
 * valueOf throws IllegalArgumentException when a stored type or status matches no constant name;
 * the positional arguments must follow the DownloadItem constructor order.
 */
fun DownloadEntity.toModel() =
    DownloadItem(
        id,
        title,
        ContentType.valueOf(type),
        remoteUrl,
        localPath,
        progress,
        DownloadStatus.valueOf(status),
        addedAt,
        seriesId,
        seasonNumber,
        episodeNumber,
        iconUrl,
        errorMessage,
        totalSize,
        downloadedSize
    )

/**
 * Enums are stored by name, so renaming a constant leaves older rows unreadable by toModel.
 */
fun DownloadItem.toEntity() =
    DownloadEntity(
        id = id,
        title = title,
        type = type.name,
        remoteUrl = remoteUrl,
        localPath = localPath,
        progress = progress,
        status = status.name,
        addedAt = addedAt,
        seriesId = seriesId,
        seasonNumber = seasonNumber,
        episodeNumber = episodeNumber,
        errorMessage = errorMessage,
        totalSize = totalSize,
        downloadedSize = downloadedSize,
        iconUrl = iconUrl
    )
