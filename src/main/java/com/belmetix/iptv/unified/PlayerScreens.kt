package com.belmetix.iptv.unified

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * RowScope receiver lets this lambda be passed straight as the content of a Row-based slot such as
 * a button's content.
 */
private val openInVlcButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.OpenInNew, null)
    Spacer(Modifier.width(12.dp))
    Text("Open in VLC App (External)", fontSize = 16.sp, fontWeight = FontWeight.Bold)
}
/**
 * White text is set here because the button's own content color is not relied on for this slot.
 */
private val backToDetailsButtonContent: @Composable RowScope.() -> Unit = {
    Text("Back to Details", color = Color.White)
}
private val closePanelButtonContent: @Composable RowScope.() -> Unit = {
    Text("Close Panel")
}
