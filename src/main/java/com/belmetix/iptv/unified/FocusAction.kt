package com.belmetix.iptv.unified

/**
 * A focus hand-off a screen carries out once and then clears through consumeFocusAction (NONE).
 */
enum class FocusAction { NONE, FOCUS_SIDEBAR, FOCUS_CATEGORIES, FOCUS_CONTENT_FIRST_ITEM }
