/*
 * Collects one provider's details and submits them through onConnect, which must do the connecting
 * and report progress back through AppState. The type chips decide which fields are shown, and the
 * single connect lambda turns the form values into onConnect's five arguments for either type. The
 * state's errorMessage, isSyncing and syncMessage drive the feedback text and disable both buttons
 * while a sync runs.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Adds a provider: Xtream Codes (server, username, password) or an M3U playlist URL, each with a
 * name. Both buttons hand the entry to onConnect; an M3U entry passes its URL as the server and
 * blank credentials. The model's error and sync progress show below the form.
 */
@Composable
fun ProviderSetupScreen(
    state: AppState,
    onConnect: (server: String, user: String, pass: String, name: String, type: ProviderType) -> Unit
) {
    val isMobile = LocalPlatformType.current == PlatformType.MOBILE
    // The fields are kept with remember, not rememberSaveable, so they reset if the screen leaves
    // composition. Switching type keeps both sets of values, since each field has its own state.
    var type by remember { mutableStateOf(ProviderType.XTREAM) }
    var name by remember { mutableStateOf("") }
    var server by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var m3uUrl by remember { mutableStateOf("") }
    // Server, username, name and the M3U URL are trimmed but the password is not: "  user "
    // becomes "user", while " pw " is sent as it is.
    val connect = {
        if (type == ProviderType.XTREAM) onConnect(server.trim(), username.trim(), password, name.trim(), type)
        else onConnect(m3uUrl.trim(), "", "", name.trim(), type)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF020617))
            .verticalScroll(rememberScrollState())
            .padding(horizontal = if (isMobile) 20.dp else 48.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Add Playlist", color = Color.White, fontSize = if (isMobile) 24.sp else 32.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FocusableChip(text = "Xtream Codes", isSelected = type == ProviderType.XTREAM, onClick = { type = ProviderType.XTREAM })
            FocusableChip(text = "M3U Playlist", isSelected = type == ProviderType.M3U, onClick = { type = ProviderType.M3U })
        }
        val fieldModifier = Modifier.widthIn(max = 520.dp).fillMaxWidth()
        OutlinedTextField(name, { name = it }, fieldModifier, label = ComposableSingletonsScreens.nameLabel, singleLine = true)
        // Fields hidden by the other type keep their values, but connect reads only those that
        // match the current type.
        if (type == ProviderType.XTREAM) {
            OutlinedTextField(
                server, { server = it }, fieldModifier, label = ComposableSingletonsScreens.serverUrlLabel, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri)
            )
            OutlinedTextField(username, { username = it }, fieldModifier, label = ComposableSingletonsScreens.usernameLabel, singleLine = true)
            OutlinedTextField(
                password, { password = it }, fieldModifier, label = ComposableSingletonsScreens.passwordLabel, singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
            )
        } else {
            OutlinedTextField(
                m3uUrl, { m3uUrl = it }, fieldModifier, label = { Text("M3U URL") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri)
            )
        }
        state.errorMessage?.let { Text(it, color = Color(0xFFF87171), fontSize = 14.sp) }
        if (state.isSyncing) {
            // "Connecting…" is shown while syncing if the model has set no message of its own.
            Text(state.syncMessage ?: "Connecting…", color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Both buttons run the same connect lambda and are both disabled during a sync, so a
            // second submission cannot start from here while one is running.
            Button(onClick = connect, enabled = !state.isSyncing, content = ComposableSingletonsScreens.connectLabel)
            OutlinedButton(onClick = connect, enabled = !state.isSyncing, content = ComposableSingletonsScreens.authorizeTestLabel)
        }
    }
}
