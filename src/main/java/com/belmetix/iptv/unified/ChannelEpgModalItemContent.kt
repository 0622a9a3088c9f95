/*
 * Draws one row of a lazy list by casting the item at the given index to LiveProgramme and showing
 * it with EpgModalItem. Compose change bits for the scope and index decide whether the row runs
 * again or is skipped.
 */
@file:OptIn(InternalComposeApi::class)

package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

public class ChannelEpgModalItemContent(private val items: List<*>) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  public override operator fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ): Unit {
    sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    // Bits 6 hold the scope's state: 4 means changed and 2 means the same, and they are filled in
    // only when the caller left them at zero.
    var dirty = changed
    if ((changed and 6) == 0) {
      dirty = (if (composer.changed(scope)) 4 else 2) or changed
    }
    // Bits 0x30 do the same for the index, with 32 for changed and 16 for the same.
    if ((changed and 0x30) == 0) {
      dirty = dirty or (if (composer.changed(index)) 32 else 16)
    }
    // 0x93 masks bits 1, 2, 16 and 0x80; the row is skipped only when the masked value is exactly
    // 146 (0x92) and bit 1 is clear, for example dirty 0x92.
    if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
      }
      // Every item must be a LiveProgramme, or this cast throws ClassCastException.
      val programme = items[index] as LiveProgramme
      composer.startReplaceGroup(-2020297003)
      composer.invokeComposable { EpgModalItem(programme) }
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
