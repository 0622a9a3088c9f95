/*
 * Reads an XMLTV guide stream, matches its guide channels to the given live channels, streams the
 * matched programmes to a callback in batches, and returns the channels with now/next fields
 * filled in. A background coroutine runs the platform XML parser and pushes its events into a
 * bounded channel, while the calling coroutine drains that channel. The consumer first links guide
 * `<channel>` entries to live ids, by normalised EPG id or else by display name. It then maps each
 * programme to those ids, deduplicates it per live channel and tracks the current and next
 * programme per guide key. All matching state is local to one call. parseXmltvDate separately
 * turns XMLTV timestamps into epoch millis.
 */
package com.belmetix.iptv.unified

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import okio.Source

class XmltvGuideParser {
    /**
     * This is checked after each event, and one programme adds an entry per matched live channel,
     * so a delivered batch can slightly exceed 1000.
     */
    private val BATCH_SIZE = 1000
    /**
     * Captures six fixed-width digit groups and an optional sign-plus-four-digit offset such as
     * +0530.
     */
    private val XMLTV_DATE_REGEX = Regex("""(\d{4})(\d{2})(\d{2})(\d{2})(\d{2})(\d{2})\s*([+-]\d{4})?""")
    private val CLEAN_DATE_REGEX = Regex("""(\d{14})\s*([+-]\d{4})?""")

    /**
     * Keeps only lowercase letters and digits, so "News 24.HD" becomes "news24hd".
     */
    private fun normalizeEpgId(value: String): String = value.trim().lowercase().replace(Regex("[^a-z0-9]"), "")
    /**
     * Only lowercases and drops whitespace, so "News-24 HD" becomes "news-24hd" and keeps its
     * punctuation, unlike the EPG-id form.
     */
    private fun normalizeChannelName(value: String): String = value.trim().lowercase().replace(Regex("\\s+"), "")
    /**
     * Keys built from `<channel>` ids and from programme channel attributes share this form, so
     * differently spelt ids such as "News.24" and "news24" meet.
     */
    private fun xmltvLookupKey(value: String): String = normalizeEpgId(value)

    /**
     * Returns the input unchanged when it is empty, without reading the source; otherwise it
     * returns the enriched copy, or the unchanged input if parsing throws.
     */
    suspend fun parseGuide(
        xmlSource: okio.Source,
        channels: List<LiveChannel>,
        onProgress: (Int, Int) -> Unit,
        onProgrammesParsed: suspend (List<LiveProgramme>) -> Unit
    ): List<LiveChannel> {
        Logger.d("XmltvGuideParser", "parseGuide called with ${channels.size} channels")
        if (channels.isEmpty()) {
            Logger.d("XmltvGuideParser", "No channels provided, returning empty result")
            return channels
        }
        return try {
            Logger.d("XmltvGuideParser", "Starting XML parsing")
            // Any exception but a cancellation is caught and the unchanged channels are returned,
            // so a broken guide never takes the channel list down with it; programmes already
            // handed to onProgrammesParsed stay delivered.
            val result = parseGuideInternal(xmlSource, channels, onProgress, onProgrammesParsed)
            Logger.d("XmltvGuideParser", "XML parsing completed successfully")
            result
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e("XmltvGuideParser", "XML parsing failed: ${e.message}")
            channels
        }
    }

    private suspend fun parseGuideInternal(
        xmlSource: okio.Source,
        channels: List<LiveChannel>,
        onProgress: (Int, Int) -> Unit,
        onProgrammesParsed: suspend (List<LiveProgramme>) -> Unit
    ): List<LiveChannel> {
        val allChannels = channels.toList()
        // Maps a normalised epgChannelId to every live id sharing it, so one guide channel can
        // feed several live entries; null or blank ids are left out.
        val liveIdsByExactEpgId = allChannels
            .mapNotNull { channel -> channel.epgChannelId?.trim()?.takeIf { it.isNotBlank() }?.let { normalizeEpgId(it) to channel.id } }
            .groupBy({ it.first }, { it.second })
        // Every channel is included, so a blank name is indexed under "".
        val liveIdsByName = allChannels
            .map { normalizeChannelName(it.name) to it.id }
            .groupBy({ it.first }, { it.second })
        val liveIdsByXmltvKey = mutableMapOf<String, MutableSet<String>>()
        // Exact-id matches overwrite an earlier claim on a live id, while name matches and matches
        // made from programmes only fill ids that are still unclaimed.
        val matchedXmltvIdByLiveId = mutableMapOf<String, String>()
        
        val currentByXmltvId = mutableMapOf<String, XmltvProgrammeSummary>()
        val nextByXmltvId = mutableMapOf<String, XmltvProgrammeSummary>()
        // Per live id, this holds start-time and title-hash keys already emitted, used to drop
        // repeated programmes.
        val channelProgramKeys = mutableMapOf<String, MutableSet<String>>()

        // Holds the live ids that have gained a current or next programme, and it drives
        // onProgress.
        val resolvedLiveIds = mutableSetOf<String>()
        val programmeBatch = mutableListOf<LiveProgramme>()
        
        val totalLiveChannels = allChannels.size
        // Now is read once, so every programme is classified as current or next against the same
        // instant.
        val nowMillis = PlatformUtils.currentTimeMillis()
        var programmeCount = 0

        coroutineScope {
            // When the buffer is full, the parser thread waits in send below.
            val eventChannel = Channel<XmlEvent>(capacity = 1000) // Buffer for 1000 events

            // Launch background parsing job on Default dispatcher
            val parserJob = launch(Dispatchers.Default) {
                try {
                    Logger.d("XmltvGuideParser", "Native parser started on Dispatchers.Default")
                    // The parser callback is not a suspend function, which is why each send is
                    // wrapped in runBlocking.
                    PlatformXmlParser.parse(xmlSource) { event ->
                        // Check for cancellation inside the callback
                        if (!isActive) return@parse
                        // runBlocking suspends this parser thread until the channel has room, so a
                        // full buffer of 1000 events throttles the native parser instead of
                        // dropping events or growing memory. It runs as a child of this job, so a
                        // failed or cancelled consumer cancels the waiting send.
                        runBlocking(coroutineContext[Job]!!) { eventChannel.send(event) }
                    }
                } catch (e: Exception) {
                    // Parser errors are only logged; the consumer then ends normally with whatever
                    // events arrived before the failure.
                    Logger.e("XmltvGuideParser", "Native parser failed", e)
                } finally {
                    // Closing ends the for loop below; without it the consumer would wait forever
                    // for more events.
                    eventChannel.close()
                }
            }

            // Process events in batches
            for (event in eventChannel) {
                when (event) {
                    is XmlEvent.ChannelFound -> {
                        val xmltvId = event.id
                        if (xmltvId.isNotBlank()) {
                            val normalizedXmltvKey = xmltvLookupKey(xmltvId)
                            val matchedIds = liveIdsByExactEpgId[normalizedXmltvKey]
                            if (!matchedIds.isNullOrEmpty()) {
                                val mapping = liveIdsByXmltvKey.getOrPut(normalizedXmltvKey) { mutableSetOf() }
                                matchedIds.forEach { id -> 
                                    mapping.add(id)
                                    // Exact-id matches claim the live id unconditionally,
                                    // replacing any earlier claim.
                                    matchedXmltvIdByLiveId[id] = xmltvId
                                }
                            } else {
                                val nameMatchedIds = mutableSetOf<String>()
                                // This fallback runs only when no live channel has this EPG id;
                                // every display name is tried and the hits are merged.
                                event.displayNames.forEach { name ->
                                    liveIdsByName[normalizeChannelName(name)]?.let { nameMatchedIds.addAll(it) }
                                }
                                if (nameMatchedIds.isNotEmpty()) {
                                    val mapping = liveIdsByXmltvKey.getOrPut(normalizedXmltvKey) { mutableSetOf() }
                                    // Display-name matches only claim channels not matched yet
                                    nameMatchedIds.forEach { id ->
                                        if (matchedXmltvIdByLiveId[id] == null) {
                                            mapping.add(id)
                                            matchedXmltvIdByLiveId[id] = xmltvId
                                        }
                                    }
                                }
                            }
                        }
                    }
                    is XmlEvent.ProgrammeFound -> {
                        programmeCount++
                        if (programmeCount % 20000 == 0) {
                            Logger.d("XmltvGuideParser", "Processed $programmeCount programmes")
                        }

                        val channelId = event.channelId
                        var matchedLiveIds = channelId?.let { liveIdsByXmltvKey[xmltvLookupKey(it)] } ?: emptySet()
                        // When a programme's channel has no matched `<channel>` entry, it is
                        // matched directly against live EPG ids, and the mapping is cached for
                        // later programmes.
                        if (matchedLiveIds.isEmpty() && !channelId.isNullOrBlank()) {
                            val exactMatchedIds = liveIdsByExactEpgId[normalizeEpgId(channelId)].orEmpty()
                            if (exactMatchedIds.isNotEmpty()) {
                                liveIdsByXmltvKey.getOrPut(xmltvLookupKey(channelId)) { mutableSetOf() }.addAll(exactMatchedIds)
                                exactMatchedIds.forEach { if (matchedXmltvIdByLiveId[it] == null) matchedXmltvIdByLiveId[it] = channelId }
                                matchedLiveIds = exactMatchedIds.toSet()
                            }
                        }

                        val title = event.title
                        // Programmes are dropped when they lack a channel, a matched live id or a
                        // title, or when their stop time is 0, which is what parseXmltvDate yields
                        // for a blank or unparseable value.
                        if (channelId != null && matchedLiveIds.isNotEmpty() && title != null && event.stopMillis > 0L) {
                            val programme = XmltvProgrammeSummary(
                                title = decodeGuideTitle(title),
                                description = event.description?.takeIf { it.isNotBlank() },
                                startMillis = event.startMillis,
                                stopMillis = event.stopMillis
                            )
                            // Now and next are kept under the normalised id, the same key the
                            // channel lookups use, so a programme whose channel attribute is spelt
                            // differently from its <channel> id still sets them.
                            val guideKey = xmltvLookupKey(channelId)
                            
                            // Collect for the next batch, skipping duplicates per channel
                            matchedLiveIds.forEach { liveId ->
                                val keySet = channelProgramKeys.getOrPut(liveId) { mutableSetOf() }
                                // Repeats of a start time and title for the same live id are kept
                                // once, even when they come from different guide channels.
                                val key = "${programme.startMillis}_${programme.title.hashCode()}"
                                if (keySet.add(key)) {
                                    programmeBatch.add(LiveProgramme(
                                        channelId = liveId,
                                        title = programme.title,
                                        description = programme.description,
                                        startMillis = programme.startMillis,
                                        stopMillis = programme.stopMillis
                                    ))
                                }
                            }

                            // Update channel guide info
                            if (programme.startMillis <= nowMillis && programme.stopMillis > nowMillis) {
                                val existing = currentByXmltvId[guideKey]
                                if (existing == null || programme.startMillis >= existing.startMillis) currentByXmltvId[guideKey] = programme
                            } else if (programme.startMillis > nowMillis) {
                                val existing = nextByXmltvId[guideKey]
                                if (existing == null || programme.startMillis < existing.startMillis) nextByXmltvId[guideKey] = programme
                            }
                            
                            if (currentByXmltvId[guideKey] != null || nextByXmltvId[guideKey] != null) {
                                // addAll is true only when a new live id gets resolved, so
                                // progress is reported once per newly resolved channel.
                                if (resolvedLiveIds.addAll(matchedLiveIds)) onProgress(resolvedLiveIds.size, totalLiveChannels)
                            }
                        }
                    }
                }

                // Flush batch
                if (programmeBatch.size >= BATCH_SIZE) {
                    onProgrammesParsed(programmeBatch.toList())
                    programmeBatch.clear()
                }
            }
            
            // The loop has already ended because the channel was closed, so this join waits only
            // for the parser job to finish.
            parserJob.join()
            Logger.d("XmltvGuideParser", "Background parsing job joined. Final programme count: $programmeCount")
        }

        // Final flush
        if (programmeBatch.isNotEmpty()) {
            Logger.d("XmltvGuideParser", "Flushing final batch of ${programmeBatch.size} programs")
            onProgrammesParsed(programmeBatch.toList())
            programmeBatch.clear()
        }

        Logger.d("XmltvGuideParser", "Sync complete. Matched channels: ${resolvedLiveIds.size}/$totalLiveChannels")
        // This final report is sent even when nothing matched, for example 0 of 50.
        onProgress(resolvedLiveIds.size, totalLiveChannels)

        // For each channel, times and the now description are reset to null when no programme was
        // found, but titles keep their old values. The exception is a channel with a current
        // programme and no next one, whose next title gets the placeholder.
        return allChannels.map { channel ->
            val xmltvId = matchedXmltvIdByLiveId[channel.id]
            // The now/next maps are keyed by the normalised form, so the raw id stored per live
            // channel is normalised again here.
            val current = xmltvId?.let { currentByXmltvId[xmltvLookupKey(it)] }
            val next = xmltvId?.let { nextByXmltvId[xmltvLookupKey(it)] }
            
            channel.copy(
                nowTime = current?.let { formatProgrammeTime(it) },
                nowTitle = current?.title ?: channel.nowTitle,
                nowDescription = current?.description,
                nextTime = next?.let { formatProgrammeTime(it) },
                nextTitle = next?.title ?: (if (current != null) "No upcoming guide data" else channel.nextTitle)
            )
        }
    }

    private fun formatProgrammeTime(programme: XmltvProgrammeSummary): String {
        // Only the start time is shown, as 24-hour hours and minutes.
        return PlatformUtils.formatTime(programme.startMillis, "HH:mm")
    }

    /**
     * Returns epoch millis, or 0 for null, blank or unparseable input.
     */
    internal fun parseXmltvDate(value: String?): Long {
        val trimmed = value?.trim().orEmpty()
        if (trimmed.isBlank()) return 0L
        // This removes whitespace between the 14 digits and the offset, so that matchEntire below
        // sees one contiguous token.
        val cleaned = CLEAN_DATE_REGEX.replace(trimmed) { match -> match.groupValues[1] + match.groupValues[2] }
        // If the value does not fit the XMLTV form, it is tried as an ISO-8601 instant, still
        // giving 0 on failure.
        val match = XMLTV_DATE_REGEX.matchEntire(cleaned) ?: return runCatching { Instant.parse(cleaned).toEpochMilliseconds() }.getOrDefault(0L)
        val (year, month, day, hour, minute, second, offset) = match.destructured
        return runCatching {
            val isoValue = buildString {
                append(year).append('-').append(month).append('-').append(day).append('T').append(hour).append(':').append(minute).append(':').append(second)
                if (offset.isNotBlank()) {
                    // For example, the offset -0330 becomes -03:30 in the ISO string.
                    val sign = if (offset.startsWith("-")) "-" else "+"
                    val digits = offset.filter(Char::isDigit).padStart(4, '0')
                    append(sign).append(digits.substring(0, 2)).append(':').append(digits.substring(2, 4))
                } else append('Z')
            }
            // Out-of-range fields, such as a month of 13, make Instant.parse throw, and
            // runCatching turns that into 0.
            Instant.parse(isoValue).toEpochMilliseconds()
        }.getOrDefault(0L)
    }

    /**
     * Only surrounding whitespace is removed; the title text is otherwise unchanged.
     */
    private fun decodeGuideTitle(title: String): String = title.trim()
}
