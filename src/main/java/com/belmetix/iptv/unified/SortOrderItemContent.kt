/*
 * Draws one selectable sort-order pill for each lazy list index. invoke takes the order at that
 * index and compares it with the selectedOrder fixed at construction. It keeps a remembered
 * SortOrderSelectAction for that order and wraps a SortOrderLabel in a rounded, clickable Surface
 * whose border and fill turn blue when selected. Change bits for scope and index decide whether
 * the item recomposes or skips.
 */
@file:OptIn(InternalComposeApi::class)

package com.belmetix.iptv.unified

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

class SortOrderItemContent(
    private val items: List<ContentSortOrder>,
    private val selectedOrder: ContentSortOrder,
    private val onOrderSelected: (ContentSortOrder) -> Unit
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
        // Mask 6 holds the scope's bits and mask 48 the index's; 4 and 32 mark them different,
        // while 2 and 16 mark them the same.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        } else {
            dirty = changed
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The first argument is false only when dirty masked with 0x93 is exactly 146; for
        // example, dirty 146 masks to 146, while 147 masks to 147 and gives true.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }

            val order = items[index]
            composer.startReplaceGroup(-376080794)
            val selected = order == selectedOrder
            // Checks the order's ordinal rather than the object; because or does not
            // short-circuit, both changed calls run and keep slot reads in step.
            val invalid = composer.changed(onOrderSelected) or composer.changed(order.ordinal)
            var onClick = composer.rememberedValue()
            // A new action is stored when the callback or ordinal changed, or when the slot is
            // still Composer.Empty; otherwise later recompositions hand clickable the same object.
            if (invalid || onClick === Composer.Empty) {
                onClick = SortOrderSelectAction(onOrderSelected, order)
                composer.updateRememberedValue(onClick)
            }
            // clip comes before clickable so the click area follows the same 16dp corners the
            // border uses.
            @Suppress("UNCHECKED_CAST")
            composer.invokeComposable { Surface(
                modifier = Modifier.clip(RoundedCornerShape(16.dp))
                    .clickable(
                        onClick = onClick as () -> Unit
                    )
                    .border(
                        1.dp,
                        if (selected) Color(0xFF3B82F6) else Color.White.copy(alpha = 0.1f),
                        RoundedCornerShape(16.dp),
                    ),
                color = if (selected) {
                    // The selected fill is the border blue at 15% alpha, while the unselected fill
                    // is white at 5%.
                    Color(0xFF3B82F6).copy(alpha = 0.15f)
                } else {
                    Color.White.copy(alpha = 0.05f)
                },
                content = SortOrderLabel(order, selected).asComposable(),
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
