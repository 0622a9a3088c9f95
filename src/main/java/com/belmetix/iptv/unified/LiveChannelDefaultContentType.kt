/*
 * Content-type function for channels that returns null for every item.
 */
package com.belmetix.iptv.unified

object LiveChannelDefaultContentType : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
