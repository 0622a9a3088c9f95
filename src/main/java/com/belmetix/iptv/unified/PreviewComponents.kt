package com.belmetix.iptv.unified

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * LazyItemScope receiver means this fits only as an item block inside a lazy list.
 */
private val noProgramsText: @Composable LazyItemScope.() -> Unit = {
    Text("No upcoming programs found.", modifier = Modifier.padding(vertical = 20.dp),
        color = Color.White.copy(alpha = 0.4f), fontSize = 14.sp)
}
