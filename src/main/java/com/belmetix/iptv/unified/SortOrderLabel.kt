/*
 * Composable body for a sort-order pill's label. It draws order.label as small, centered, padded
 * text, light blue when isSelected and dimmed white otherwise. It has no parameters of its own, so
 * only the two lowest bits of changed decide whether it runs or skips to its group end.
 */
@file:OptIn(InternalComposeApi::class)

package com.belmetix.iptv.unified

import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SortOrderLabel(
    private val order: ContentSortOrder,
    private val isSelected: Boolean
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The first argument is false only when changed and 3 equals 2, meaning the value is the
        // same and not forced; the values 0, 1 and 3 all give true.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -609632207,
                    changed,
                    -1,
                    "com.belmetix.iptv.unified.SortBar.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Screens.kt:1773)",
                )
            }
            composer.invokeComposable { Text(
                text = order.label,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                color = if (isSelected) Color(0xFF60A5FA) else Color.White.copy(alpha = 0.6f),
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
            ) }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
