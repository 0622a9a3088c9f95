/*
 * Channel record: id, categoryId, name, streamUrl, nowTitle and nextTitle are required, while the
 * times, icon, EPG id and now description may be null.
 */
package com.belmetix.iptv.unified

data class LiveChannel(
    val id: String,
    val categoryId: String,
    val name: String,
    val iconUrl: String? = null,
    val epgChannelId: String? = null,
    val nowTime: String? = null,
    val nowTitle: String,
    val nowDescription: String? = null,
    val nextTime: String? = null,
    val nextTitle: String,
    val streamUrl: String,
    )
