/*
 * Holds every argument that the sidebar content needs and stands in as a two-argument composable
 * function.
 */
package com.belmetix.iptv.unified

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

public class NavigationSidebarContentLambda(val onMoveRight: () -> Unit, val screen: AppScreen, val onScreenSelected: (AppScreen) -> Unit, val searchFocusRequester: FocusRequester, val liveFocusRequester: FocusRequester, val vodFocusRequester: FocusRequester, val seriesFocusRequester: FocusRequester, val guideFocusRequester: FocusRequester, val settingsFocusRequester: FocusRequester) : Function2<Composer, Int, Unit> {
  /**
   * Each call forwards the stored callbacks, the current screen and the six focus requesters to
   * navigationSidebarContent, together with the Composer and changed flags it is given.
   */
  public override operator fun invoke(composer: Composer, changed: Int): Unit = navigationSidebarContent(onMoveRight, screen, onScreenSelected, searchFocusRequester, liveFocusRequester, vodFocusRequester, seriesFocusRequester, guideFocusRequester, settingsFocusRequester, composer, changed)
}
