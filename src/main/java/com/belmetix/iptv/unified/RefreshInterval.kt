package com.belmetix.iptv.unified

/**
 * Auto-refresh intervals of the guide and the playlist. key is the value stored in the settings
 * table, label the text Settings shows.
 */
enum class RefreshInterval(val key: String, val label: String, val millis: Long) {
    HOURS_6("6h", "6 Hours", 6 * 3_600_000L),
    HOURS_12("12h", "12 Hours", 12 * 3_600_000L),
    HOURS_24("24h", "24 Hours", 24 * 3_600_000L);

    companion object {
        /**
         * An unknown or null key gives null, so the caller chooses the fallback interval.
         */
        fun fromKey(key: String?): RefreshInterval? = entries.firstOrNull { it.key == key }
    }
}
