/*
 * Returns null for any order, null included, so every item shares one content type.
 */
package com.belmetix.iptv.unified

object SortOrderDefaultContentType : Function1<ContentSortOrder?, Void?> {
    override fun invoke(order: ContentSortOrder?): Void? = null
}
