/*
 * Stores one access session in private SharedPreferences, one key per field, plus a generated
 * device id under its own key. A session counts as present only when a token is saved.
 */
package com.belmetix.iptv.unified.db

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.belmetix.iptv.unified.AppAccessSession
import java.util.UUID

class AndroidAppAccessStore(context: Context) : AppAccessStore {
    private val prefs = context.applicationContext.getSharedPreferences("app_access_prefs", Context.MODE_PRIVATE)
    override fun saveSession(session: AppAccessSession) { prefs.edit().putString("email", session.email).putString("token", session.token).putString("expiryDate", session.expiryDate).putString("deviceId", session.deviceId).putLong("lastValidatedAt", session.lastValidatedAt).apply() }
    override fun loadSession(): AppAccessSession? {
        // Without a stored token there is no session; the other fields fall back to an empty
        // string or 0.
        val token = prefs.getString("token", null) ?: return null
        return AppAccessSession(email = prefs.getString("email", "") ?: "", token = token, expiryDate = prefs.getString("expiryDate", "") ?: "", deviceId = prefs.getString("deviceId", "") ?: "", lastValidatedAt = prefs.getLong("lastValidatedAt", 0L))
    }
    /**
     * clear() also removes deviceId_internal, so the next ensureDeviceId call creates a different
     * id.
     */
    override fun clearSession() { prefs.edit().clear().apply() }
    override fun ensureDeviceId(): String {
        prefs.getString("deviceId_internal", null)?.let { return it }
        val raw = "${Build.MODEL}-${Build.MANUFACTURER}-${System.currentTimeMillis()}"
        // The input includes the current time, so each new id differs; it stays the same only
        // while it is stored.
        val id = UUID.nameUUIDFromBytes(raw.toByteArray()).toString()
        prefs.edit().putString("deviceId_internal", id).apply(); return id
    }
}
