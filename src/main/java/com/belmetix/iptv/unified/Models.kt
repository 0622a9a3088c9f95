package com.belmetix.iptv.unified

/** Cache key: the provider id when present, otherwise serverUrl|username. */
fun ProviderConfig.cacheId(): String =
    if (id.isNotEmpty()) id else "$serverUrl|$username"
