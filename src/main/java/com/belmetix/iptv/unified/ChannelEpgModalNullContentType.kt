package com.belmetix.iptv.unified

/**
 * Content-type function that gives every item a null content type, so all rows share one type.
 */
public object ChannelEpgModalNullContentType : Function1<Any?, Nothing?> {
  /**
   * A null type for every item lets any row's composition be reused for any other row.
   */
  public override operator fun invoke(item: Any?): Nothing? = null
}
