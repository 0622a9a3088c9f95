package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

/**
 * Captures list state, focus requesters and the key handler so recomposition can call
 * vodInfoPanel with the same instances.
 */
class VodInfoPanelLambda(
    val state: LazyListState,
    val appState: AppState,
    val onKey: (KeyEvent) -> Boolean,
    val requester: FocusRequester,
    val otherRequester: FocusRequester
): Function2<Composer?, Int, Unit> {
    /**
     * Forwards the stored instances with the composer and change bits. Other instances need a new
     * lambda object, because these are fixed at construction.
     */
    override fun invoke(
        composer: Composer?,
        changed: Int
    ): Unit {
        return com.belmetix.iptv.unified.vodInfoPanel(state, appState, onKey, requester, otherRequester, composer, changed)
    }
}
