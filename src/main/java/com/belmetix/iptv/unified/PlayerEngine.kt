/*
 * Names the two player engines that can be chosen.
 */
package com.belmetix.iptv.unified

enum class PlayerEngine { VLC, EXOPLAYER }
