/*
 * Key handler that moves focus to the channel list on a Right arrow press and reports the content
 * area as focused.
 */
package com.belmetix.iptv.unified

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class LiveBrowserRightKeyHandler(
    private val channelFocusRequester: FocusRequester,
    private val onFocusAreaChanged: (NavigationArea) -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down is consumed; the matching key-up and all other keys return false and pass
        // on.
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight) {
            channelFocusRequester.requestFocus()
            onFocusAreaChanged(NavigationArea.CONTENT)
            return true
        }
        return false
    }
}
