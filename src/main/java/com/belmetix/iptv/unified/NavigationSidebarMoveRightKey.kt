/*
 * Handles a key event: only a key-down on the right arrow calls onMoveRight and reports the event
 * as consumed.
 */
package com.belmetix.iptv.unified

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class NavigationSidebarMoveRightKey(private val onMoveRight: () -> Unit) : Function1<KeyEvent, Boolean> {
  /**
   * Key-up events and any other key return false, so the event passes on to other handlers.
   */
  override operator fun invoke(keyEvent: KeyEvent): Boolean = if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionRight) {
    onMoveRight()
    true
  } else {
    false
  }
}
