package com.belmetix.iptv.unified

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

/**
 * Holds every argument the composable needs so the content can be passed where a (Composer, Int)
 * -> Unit is expected; the six focus requesters are forwarded in the same order.
 */
public class UIComponentsContentLambda(val onAction: () -> Unit, val screen: AppScreen, val onScreenSelected: (AppScreen) -> Unit, val focusRequester1: FocusRequester, val focusRequester2: FocusRequester, val focusRequester3: FocusRequester, val focusRequester4: FocusRequester, val focusRequester5: FocusRequester, val focusRequester6: FocusRequester) : Function2<Composer, Int, Unit> {
  public override operator fun invoke(composer: Composer, changed: Int): Unit = uiComponentsContent(onAction, screen, onScreenSelected, focusRequester1, focusRequester2, focusRequester3, focusRequester4, focusRequester5, focusRequester6, composer, changed)
}
