/*
 * Asks the given requester to take focus and quietly swallows any Exception the request throws.
 */
package com.belmetix.iptv.unified

import androidx.compose.ui.focus.FocusRequester

fun focusSearchField(searchFocusRequester: FocusRequester) {
    try {
        searchFocusRequester.requestFocus()
    } catch (e: Exception) {
        // Focus request failures are ignored
    }
}
