package com.belmetix.iptv.unified

/**
 * Key function that gives every item a null key, so items keep no stable identity.
 */
public object ChannelEpgModalNullKey : Function1<Any?, Nothing?> {
  public override operator fun invoke(item: Any?): Nothing? = null
}
