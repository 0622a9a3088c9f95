package com.belmetix.iptv.unified

import kotlinx.serialization.Serializable

/**
 * One downloadable build in the installer manifest. platform ("mobile" or "tv"), abi (an Android
 * ABI, or "universal") and minSdk say which devices it fits (see DeviceProfile); url is the APK.
 */
@Serializable
data class InstallerBuild(
    val name: String,
    val platform: String,
    val abi: String,
    val minSdk: Int = 0,
    val url: String,
)
