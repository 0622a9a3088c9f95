/*
 * Maps a list index to a content type by applying contentType to the item at that index; an index
 * outside the list throws.
 */
package com.belmetix.iptv.unified

public class ChannelEpgModalContentTypeAt<T>(private val contentType: (T) -> Any?, private val items: List<T>) : Function1<Int, Any?> {
  public override operator fun invoke(index: Int): Any? = contentType(items[index])
}
