/*
 * Renders one row of the live category lazy list by casting the item at the index to LiveCategory
 * and drawing it as a FocusableChip. A chip counts as selected when its id equals
 * state.selectedCategoryId. Only the selected chip gets selectedCategoryFR, so focus can be sent
 * back to it. The click handler is kept in a remembered slot and is rebuilt only when
 * onCategorySelected or the category changes.
 */
@file:OptIn(InternalComposeApi::class)

package com.belmetix.iptv.unified

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

class LiveCategoryItemContent(
    private val items: List<Any?>,
    private val state: AppState,
    private val onCategorySelected: (String) -> Unit,
    private val selectedCategoryFR: FocusRequester,
    private val channelFocusRequester: FocusRequester,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // If the caller's changed bits don't already settle whether the scope changed, the
        // composer compares the scope itself and records the result.
        var dirty =
            if (changed and 0x6 == 0) (if (composer.changed(scope)) 0x4 else 0x2) or changed else changed
        // The index gets the same treatment in the next group of bits.
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Skip recomposition when neither the scope nor the index changed
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            val itemValue = items[index]
            // Throws ClassCastException if items holds anything other than a LiveCategory at this
            // index, and items[index] throws if the index is past the end.
            val category = itemValue as LiveCategory

            composer.startReplaceGroup(-503570627)
            val categoryIsSelected = category.id == state.selectedCategoryId
            val invalid = composer.changed(onCategorySelected) or composer.changed(category)
            var onClick = composer.rememberedValue()
            // On first composition the slot is empty, so the handler is always built once. After
            // that the same instance is reused until the callback or the category changes.
            if (invalid || onClick == Composer.Empty) {
                onClick = LiveBrowserCategoryFocusClick(
                    channelFocusRequester = channelFocusRequester,
                    onCategorySelected = onCategorySelected,
                    category = category
                )
                composer.updateRememberedValue(onClick)
            }
            // With unique ids, at most one chip carries selectedCategoryFR, so requesting that
            // focus lands on the selected category.
            @Suppress("UNCHECKED_CAST")
            composer.invokeComposable { FocusableChip(
                text = category.name,
                isSelected = categoryIsSelected,
                onClick = onClick as () -> Unit,
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (categoryIsSelected) Modifier.focusRequester(selectedCategoryFR)
                        else Modifier
                    )
            ) }
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing this row depends on changed, so its earlier output is kept.
            composer.skipToGroupEnd()
        }
    }
}
