package com.belmetix.iptv.unified

/**
 * Private to this file, so nothing outside this file can build or read a DeviceProfile.
 */
private data class DeviceProfile(
    val platform: String,
    val abi: String,
    val sdkInt: Int,
    val model: String,
    val manufacturer: String,
)
