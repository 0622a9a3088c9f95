/*
 * Holds the channels and categories produced by one playlist parse.
 */
package com.belmetix.iptv.unified

data class M3uPlaylist(val channels: List<LiveChannel>, val categories: List<LiveCategory>)
