/*
 * Renders one season chip for each index of a lazy list. invoke looks up the season at that index
 * and reuses or rebuilds a remembered click callback built from onSelectSeason and that season. It
 * then shows a FocusableChip labeled with the season number, selected when that number matches
 * state.selectedSeriesSeasonNumber. The incoming and computed change bits decide whether the item
 * recomposes or skips to its group end.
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

class SeriesSeasonItemContent(
    private val items: List<SeriesSeason>,
    private val state: AppState,
    private val onSelectSeason: (Int) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Mark scope and index as changed unless the caller already knows their state.
        var dirty: Int
        // Scope state sits in mask 6, where 4 means different and 2 means same; index state sits
        // in mask 48, where 32 means different and 16 means same. For example, changed 0 with a
        // new scope and the same index gives 4, then 4 or 16 = 20.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        } else {
            dirty = changed
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The first argument is false only when dirty masked with 0x93 equals 146, and the low
        // force bit is passed separately; the 20 from the example masks to 16, so the first
        // argument is true.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }

            val season = items[index]
            composer.startReplaceGroup(-571299878)
            // Uses or rather than || so both changed calls always run and their slots are read in
            // order.
            val invalid = composer.changed(onSelectSeason) or composer.changed(season)
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = TvSeasonSelectCallback(onSelectSeason, season)
                composer.updateRememberedValue(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            composer.invokeComposable { FocusableChip(
                "Season ${season.seasonNumber}",
                state.selectedSeriesSeasonNumber == season.seasonNumber,
                onClick as () -> Unit,
            ) }
            composer.endReplaceGroup()

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
