package com.belmetix.iptv.unified

// Default content type for a list item: none
object DownloadsScreenFailedDefaultContentType: Function1<Any?, Void?> {
    /**
     * Always returns null, whatever the argument.
     */
    override fun invoke(
        item: Any?
    ): Void? {
        // A null content type puts every item in one shared type.
        return null
    }
}
