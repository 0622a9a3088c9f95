/*
 * Implements Category for on-demand videos; by default sortOrder is 0 and isHidden is false.
 */
package com.belmetix.iptv.unified

data class VodCategory(
    override val id: String,
    override val name: String,
    override val sortOrder: Int = 0,
    override val isHidden: Boolean = false
) : Category
