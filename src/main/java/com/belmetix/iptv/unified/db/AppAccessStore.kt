/*
 * Contract for saving, loading and clearing the access session and for supplying a device id.
 */
package com.belmetix.iptv.unified.db

import com.belmetix.iptv.unified.AppAccessSession

interface AppAccessStore { fun saveSession(session: AppAccessSession); fun loadSession(): AppAccessSession?; fun clearSession(); fun ensureDeviceId(): String }
