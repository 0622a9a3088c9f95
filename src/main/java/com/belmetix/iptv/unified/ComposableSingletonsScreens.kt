/*
 * Holds fixed Compose content lambdas as values on one object, so every screen that passes one as
 * a slot (a field label, a button body, an icon, a lazy list item) reuses the same lambda instance
 * instead of building a new one on each recomposition. Each lambda's receiver type decides where
 * it can go: RowScope ones fit Row-scoped content slots, LazyItemScope ones fit lazy list item
 * blocks, and the rest fit any slot without a receiver.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsScreens {

    /**
     * The RowScope receiver lets this label and connectLabel be passed directly as the content of
     * a Row-scoped slot, such as a button body.
     */
    internal val authorizeTestLabel: @Composable RowScope.() -> Unit = @Composable { Text("Authorize Test") }
    internal val nameLabel: @Composable () -> Unit = @Composable { Text("Name") }
    internal val serverUrlLabel: @Composable () -> Unit = @Composable { Text("Server URL") }
    internal val usernameLabel: @Composable () -> Unit = @Composable { Text("Username") }
    internal val passwordLabel: @Composable () -> Unit = @Composable { Text("Password") }
    internal val connectLabel: @Composable RowScope.() -> Unit = @Composable { Text("Connect") }

    internal val backIcon: @Composable () -> Unit = @Composable { Icon(Icons.Default.ArrowBack, "Back", tint = Color.White) }

    /**
     * Only failedHeader passes a colour to SectionHeader, so these two headers use its default.
     */
    internal val inProgressHeader: @Composable LazyItemScope.() -> Unit = @Composable { SectionHeader("In Progress", Icons.Default.CloudDownload) }
    internal val readyToWatchHeader: @Composable LazyItemScope.() -> Unit = @Composable { SectionHeader("Ready to Watch", Icons.Default.CheckCircle) }
    internal val failedHeader: @Composable LazyItemScope.() -> Unit = @Composable { SectionHeader("Failed", Icons.Default.Error, Color.Red) }

    /**
     * This is shown as a single list item when there is nothing to list. Its height is fixed at
     * 300 dp because a lazy list item has no bounded height to fill.
     */
    internal val emptyDownloadsContent: @Composable LazyItemScope.() -> Unit = @Composable {
        Box(modifier = Modifier.fillMaxWidth().height(300.dp), contentAlignment = Alignment.Center) {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // A null content description marks this faint icon as decorative, so accessibility
                // services read only the text below it.
                Icon(Icons.Default.Download, null, modifier = Modifier.size(80.dp), tint = Color.White.copy(alpha = 0.1f))
                Text("No downloads yet", color = Color.White.copy(alpha = 0.5f), fontSize = 18.sp)
            }
        }
    }

    internal val cancelIcon: @Composable () -> Unit = @Composable { Icon(Icons.Default.Close, "Cancel", tint = Color.Red.copy(alpha = 0.7f)) }
    internal val removeIcon: @Composable () -> Unit = @Composable { Icon(Icons.Default.Delete, "Remove", tint = Color.White.copy(alpha = 0.5f)) }

    /**
     * Unlike removeIcon, this icon is fixed at 16 dp and drawn fully white, with the modifier and
     * tint passed by position.
     */
    internal val deleteIcon: @Composable () -> Unit = @Composable { Icon(Icons.Default.Delete, "Delete", Modifier.size(16.dp), Color.White) }

}
