/*
 * Draws one season chip for a lazy row, with a handler bound to that season.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class SeasonChipItemContent(
    private val items: List<SeriesSeason>,
    private val state: AppState,
    private val onSelectSeason: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val season = items[index]
        // The label is S followed by the season number, so season 2 shows S2. The chip is marked
        // selected when its number matches the state's selected season.
        FocusableChip(
            text = "S${season.seasonNumber}",
            isSelected = state.selectedSeriesSeasonNumber == season.seasonNumber,
            onClick = SeasonSelectCallback(onSelectSeason, season),
        )
    }
}
