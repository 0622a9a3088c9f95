/*
 * Asks the access repository about a device code, returning null if the call throws.
 */
package com.belmetix.iptv.unified

internal suspend fun MainViewModel.checkDeviceCodeOrNull(
    code: String,
    deviceId: String,
): DeviceCodeCheckResponse? {
    return runCatching {
        appAccessRepository.checkDeviceCode(
            code = code,
            deviceId = deviceId,
        )
    }.getOrNull()
}
