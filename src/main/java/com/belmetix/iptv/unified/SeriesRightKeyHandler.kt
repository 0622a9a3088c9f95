/*
 * Handles series key events: pressing right moves focus to the content area and reports
 * NavigationArea.CONTENT. The handler returns true to consume that press. Every other key, and the
 * release of right, returns false so the event passes on.
 */
package com.belmetix.iptv.unified

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class SeriesRightKeyHandler(
    private val contentFocusRequester: FocusRequester,
    private val onFocusAreaChanged: (NavigationArea) -> Unit
) : (KeyEvent) -> Boolean {
    /**
     * invoke only delegates, so the handler works both as a (KeyEvent) -> Boolean value and
     * through onKeyEvent by name.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return onKeyEvent(keyEvent)
    }

    fun onKeyEvent(event: KeyEvent): Boolean {
        var result = false
        if (event.type == KeyEventType.KeyDown) {
            if (event.key == Key.DirectionRight) {
                contentFocusRequester.requestFocus()
                onFocusAreaChanged(NavigationArea.CONTENT)
                result = true
            }
        }
        return result
    }
}
