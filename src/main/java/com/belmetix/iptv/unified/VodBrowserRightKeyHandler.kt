/*
 * Turns a right-arrow key press in the browser column into a focus move to the content area and
 * reports the new area through the callback; any other key is left unhandled.
 */
package com.belmetix.iptv.unified

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Right-arrow key handler for the browser column — moves focus to the content area.
 */
internal class VodBrowserRightKeyHandler(
    private val contentFocusRequester: FocusRequester,
    private val onFocusAreaChanged: (NavigationArea) -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown is matched, so the matching KeyUp returns false and passes on to other
        // handlers.
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight) {
            contentFocusRequester.requestFocus()
            onFocusAreaChanged(NavigationArea.CONTENT)
            return true
        }
        return false
    }
}
