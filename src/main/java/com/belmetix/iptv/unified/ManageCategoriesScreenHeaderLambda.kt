package com.belmetix.iptv.unified

import androidx.compose.runtime.Composable

/**
 * Holds the eleven header arguments so the header can be rendered later; field order must match
 * the ManageCategoriesScreenHeader parameter order exactly.
 */
public class ManageCategoriesScreenHeaderLambda(
    val firstFlag: Boolean,
    val firstValue: Float,
    val firstAction: () -> Unit,
    val secondValue: Float,
    val secondFlag: Boolean,
    val text: String,
    val thirdFlag: Boolean,
    val secondAction: () -> Unit,
    val thirdAction: () -> Unit,
    val fourthFlag: Boolean,
    val fourthAction: () -> Unit
) {
    @Composable
    fun invoke() {
        ManageCategoriesScreenHeader(firstFlag, firstValue, firstAction, secondValue, secondFlag, text, thirdFlag, secondAction, thirdAction, fourthFlag, fourthAction)
    }
}
