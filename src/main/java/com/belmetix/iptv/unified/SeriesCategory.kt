package com.belmetix.iptv.unified

// === Series Domain ===

data class SeriesCategory(
    override val id: String,
    override val name: String,
    override val sortOrder: Int = 0,
    override val isHidden: Boolean = false
) : Category
