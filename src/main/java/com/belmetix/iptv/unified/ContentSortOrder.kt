/*
 * Sort choices for content lists, each paired with a short display label.
 */
package com.belmetix.iptv.unified

enum class ContentSortOrder(val label: String) { RECENTLY_ADDED("New"), ALPHABETICAL("A-Z"), YEAR("Year"), RATING("Rating") }
