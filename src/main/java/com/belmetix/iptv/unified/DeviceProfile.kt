/*
 * Reads the running device's platform, first ABI and SDK level from Build, and tests whether an
 * InstallerBuild suits that device.
 */
package com.belmetix.iptv.unified

import android.os.Build

/**
 * The device the installer runs on, compared with each InstallerBuild's platform, ABI and minimum
 * SDK.
 */
internal data class DeviceProfile(
    val platform: String,
    val abi: String,
    val sdkInt: Int,
    val model: String,
    val manufacturer: String,
) {
    /**
     * Platform match ignores case, and abi "universal" fits any device; e.g. minSdk 26 passes on
     * SDK 26 or newer.
     */
    fun fits(build: InstallerBuild): Boolean =
        build.platform.equals(platform, ignoreCase = true) &&
            (build.abi == "universal" || build.abi == abi) &&
            sdkInt >= build.minSdk

    companion object {
        /**
         * TV maps to "tv" and every other type to "mobile"; an empty ABI list gives an empty abi.
         */
        fun current(platformType: PlatformType) = DeviceProfile(
            platform = if (platformType == PlatformType.TV) "tv" else "mobile",
            abi = Build.SUPPORTED_ABIS.firstOrNull().orEmpty(),
            sdkInt = Build.VERSION.SDK_INT,
            model = Build.MODEL,
            manufacturer = Build.MANUFACTURER,
        )
    }
}
