/*
 * Wraps a span function that takes an index and an item as the poster grid's span callback,
 * reading the item at that index inside the span scope.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class SeriesPosterSpan(val span: LazyGridItemSpanScope.(Int, Any?) -> GridItemSpan, val items: List<Any?>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, index, items[index])
}
