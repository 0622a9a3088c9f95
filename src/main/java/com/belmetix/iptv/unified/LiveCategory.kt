/*
 * Category with an id and a name; sortOrder defaults to 0 and isHidden to false.
 */
package com.belmetix.iptv.unified

data class LiveCategory(
    override val id: String,
    override val name: String,
    override val sortOrder: Int = 0,
    override val isHidden: Boolean = false,
    ) : Category
