/*
 * Maps a list index to a key by applying key to the item at that index.
 */
package com.belmetix.iptv.unified

public class ChannelEpgModalKeyAt<T>(private val key: (T) -> Any?, private val items: List<T>) : Function1<Int, Any?> {
  public override operator fun invoke(index: Int): Any? = key(items[index])
}
