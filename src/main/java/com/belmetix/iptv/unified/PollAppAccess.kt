/*
 * Polls the access repository for a device code until it is activated or the server returns a
 * message. An activation carrying both an email and a token becomes a session that is saved,
 * published to state, and then used to bootstrap content. A message instead ends polling and is
 * shown as the error.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.AppAccessStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun MainViewModel.pollAppAccess(
    code: String,
    deviceId: String,
    store: AppAccessStore,
) {
    // The first check also waits four seconds.
    delay(4_000)
    while (true) {
        val response = withContext(Dispatchers.Default) {
            checkDeviceCodeOrNull(code, deviceId)
        }
        // A failed call gives null and fails this test, as does an activation missing its email or
        // token.
        if (
            response?.activated == true &&
            !response.email.isNullOrBlank() &&
            !response.token.isNullOrBlank()
        ) {
            val session = AppAccessSession(
                email = response.email,
                token = response.token,
                expiryDate = response.expiryDate,
                deviceId = deviceId,
                lastValidatedAt = PlatformUtils.currentTimeMillis(),
            )
            store.saveSession(session)
            _state.update { current ->
                current.copy(
                    appAccessSession = session,
                    errorMessage = null,
                    appAccessStatusMessage = "Access granted. Opening app…",
                    isAppAccessPolling = false,
                )
            }
            bootstrapContent()
            break
        }
        // With no message either, the loop waits and polls again, so failures retry indefinitely.
        if (!response?.message.isNullOrBlank()) {
            _state.update {
                it.copy(
                    errorMessage = response?.message,
                    appAccessStatusMessage = response?.message,
                    isAppAccessPolling = false,
                )
            }
            break
        }
        delay(4_000)
    }
}
