/*
 * Turns M3U playlist text into channels and first-seen categories in a single pass over trimmed
 * lines. An #EXTINF line sets the pending attributes and name, an #EXTGRP line may change the
 * pending group, and the next line not starting with # is taken as a stream URL that emits one
 * channel and clears that pending state.
 */
package com.belmetix.iptv.unified

class M3uParser {

    fun parse(content: String): M3uPlaylist {
        val lines = content.lines()
        val channels = ArrayList<LiveChannel>()
        val categories = LinkedHashMap<String, String>()

        var currentAttributes = mutableMapOf<String, String>()
        var currentChannelName = ""
        var fallbackId = 0

        for (line in lines) {
            val trimmed = line.trim()
            if (trimmed.isEmpty()) continue

            if (trimmed.startsWith("#EXTINF:")) {
                // Replacing the whole map means an #EXTGRP placed before its #EXTINF is lost.
                currentAttributes = parseAttributes(trimmed)
                // Everything up to the last comma is dropped, so "#EXTINF:-1 tvg-id="a",News,
                // Sport" yields the name "Sport".
                currentChannelName = trimmed.substringAfterLast(",").trim()
            } else if (trimmed.startsWith("#EXTGRP:")) {
                val groupTitle = trimmed.substringAfter("#EXTGRP:").trim()
                if (groupTitle.isNotEmpty()) {
                    currentAttributes["group-title"] = groupTitle
                }
            } else if (!trimmed.startsWith("#")) {
                val streamUrl = trimmed

                val group = currentAttributes["group-title"] ?: "Uncategorized"
                // Each new group gets an id that is lowercased with every character outside a-z
                // and 0-9 turned into an underscore, so "Sports HD" becomes "sports_hd".
                val categoryId = categories.getOrPut(group) {
                    group.lowercase().replace(Regex("[^a-z0-9]"), "_")
                }

                // The fallback counter advances only for channels without tvg-id, giving ch_0,
                // ch_1 and so on.
                val id = currentAttributes["tvg-id"] ?: run {
                    val next = "ch_$fallbackId"
                    fallbackId++
                    next
                }

                val name = if (currentChannelName.isEmpty()) "Unknown Channel" else currentChannelName
                channels.add(
                    LiveChannel(
                        id = id,
                        categoryId = categoryId,
                        name = name,
                        iconUrl = currentAttributes["tvg-logo"],
                        epgChannelId = currentAttributes["tvg-id"],
                        nowTitle = "Live",
                        nextTitle = "Loading guide...",
                        streamUrl = streamUrl
                    )
                )

                // After this reset, a URL with no #EXTINF of its own gets "Uncategorized" and
                // "Unknown Channel".
                currentAttributes = mutableMapOf()
                currentChannelName = ""
            }
        }

        val categoryList = categories.map { LiveCategory(it.value, it.key) }
        Logger.d("M3uParser", "Parsed ${channels.size} channels and ${categoryList.size} categories")

        return M3uPlaylist(channels, categoryList)
    }

    private fun parseAttributes(line: String): MutableMap<String, String> {
        val attributes = mutableMapOf<String, String>()
        // Only double-quoted key="value" pairs match, and a repeated key keeps its last value.
        val pattern = Regex("([\\w-]+)=\"([^\"]*)\"")
        val matches = pattern.findAll(line)
        for (match in matches) {
            val key = match.groupValues[1]
            val value = match.groupValues[2]
            attributes[key] = value
        }
        return attributes
    }
}
