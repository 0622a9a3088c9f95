/*
 * Renders a device-activation screen purely from AppState. It shows a spinner until an access code
 * exists, then the code with an optional expiry line, a status line, and a button that calls
 * onContinue to request another code. Every size and spacing switches between two sets depending
 * on whether the composition-local platform is MOBILE, so the caller must provide
 * LocalPlatformType above this screen.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource
import selvatra.composeapp.generated.resources.Res
import selvatra.composeapp.generated.resources.app_logo

/**
 * Stateless screen: everything shown derives from state, and the only user action is reported
 * through onContinue.
 */
@Composable
fun AccessGateScreen(
    state: AppState,
    onContinue: () -> Unit
) {
    // Rebuilt on each recomposition, but it depends on no state, so every frame gets the same
    // two-stop gradient.
    val gradient = Brush.verticalGradient(
        colors = listOf(Color(0xFF0F172A), Color(0xFF020617))
    )
    // Any platform other than MOBILE, whatever it is, gets the larger desktop/TV sizing set
    // throughout.
    val platform = LocalPlatformType.current
    val isMobile = platform == PlatformType.MOBILE

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(gradient)
            .padding(horizontal = if (isMobile) 20.dp else 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Paired with the 1.2f weight spacer near the bottom, this splits leftover height. On
        // mobile, 0.8 : 1.2 puts 40% of free space above the content; otherwise 1 : 1.2 puts about
        // 45% above, so the block sits slightly above centre.
        Spacer(modifier = Modifier.weight(if (isMobile) 0.8f else 1f))

        Image(
            painter = painterResource(Res.drawable.app_logo),
            contentDescription = "Nimbus TV",
            modifier = Modifier.size(if (isMobile) 72.dp else 120.dp)
        )

        Spacer(modifier = Modifier.height(if (isMobile) 12.dp else 24.dp))

        Text(
            "Activate Device",
            color = Color.White,
            fontSize = if (isMobile) 22.sp else 32.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(if (isMobile) 4.dp else 16.dp))

        Text(
            "Visit our website and enter the code below.",
            color = Color.White.copy(alpha = 0.7f),
            fontSize = if (isMobile) 13.sp else 18.sp,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(if (isMobile) 20.dp else 48.dp))

        Card(
            shape = RoundedCornerShape(if (isMobile) 16.dp else 24.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.05f)),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
            modifier = Modifier
                .widthIn(max = 600.dp)
                .then(if (isMobile) Modifier.fillMaxWidth() else Modifier)
        ) {
            Column(
                modifier = Modifier.padding(
                    horizontal = if (isMobile) 16.dp else 64.dp,
                    vertical = if (isMobile) 20.dp else 32.dp
                ),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The spinner appears only while loading with no code yet. If loading happens
                // while a code is already present, the existing code stays visible instead of the
                // spinner.
                if (state.isLoading && state.appAccessCode == null) {
                    CircularProgressIndicator(color = Color(0xFF3B82F6))
                    Spacer(modifier = Modifier.height(16.dp))
                    Text("Generating Code...", color = Color.White.copy(alpha = 0.5f))
                } else {
                    // The dash placeholder shows when there is no code and nothing is loading, the
                    // same condition under which the request button appears below.
                    val code = state.appAccessCode ?: "------"
                    // maxLines = 1 with TextOverflow.Visible lets a code wider than the card draw
                    // past its edge rather than wrap or be cut with an ellipsis.
                    Text(
                        code,
                        modifier = Modifier.fillMaxWidth(),
                        color = Color(0xFF3B82F6),
                        fontSize = if (isMobile) 40.sp else 64.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = if (isMobile) 6.sp else 8.sp,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Visible,
                        maxLines = 1
                    )
                    // The expiry line is added only when an expiry is set. The value is
                    // interpolated as-is with no date formatting.
                    state.appAccessCodeExpiresAt?.let { expiresAt ->
                        Spacer(modifier = Modifier.height(8.dp))
                        Text("Expires: $expiresAt", color = Color.White.copy(alpha = 0.4f), fontSize = 12.sp)
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(if (isMobile) 20.dp else 48.dp))

        Text(
            "nimbustv.example/activate",
            color = Color.White,
            fontSize = if (isMobile) 16.sp else 24.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1
        )

        Spacer(modifier = Modifier.height(if (isMobile) 8.dp else 24.dp))

        // Precedence is status message, then error message, then the default text. A status
        // message can therefore hide an error, yet the colour below still turns red whenever
        // errorMessage is non-null. For example, status "A" with error "B" shows "A" in red.
        val statusMessage = state.appAccessStatusMessage ?: state.errorMessage ?: "Waiting for activation..."
        val statusColor = if (state.errorMessage != null) Color.Red.copy(alpha = 0.8f) else Color.White.copy(alpha = 0.5f)
        Text(
            statusMessage,
            color = statusColor,
            fontSize = if (isMobile) 12.sp else 14.sp,
            textAlign = TextAlign.Center
        )

        // Offer a new code on error, or when no code exists and none is being generated
        if (state.errorMessage != null || (state.appAccessCode == null && !state.isLoading)) {
            Spacer(modifier = Modifier.height(if (isMobile) 12.dp else 24.dp))
            // This is the screen's only callback. The screen itself does nothing on click;
            // clearing the error or starting a new code request is left to the caller.
            Button(
                onClick = onContinue,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3B82F6))
            ) {
                Text("Request New Code")
            }
        }

        Spacer(modifier = Modifier.weight(1.2f))

        Text(
            "Nimbus TV",
            color = Color.White.copy(alpha = 0.2f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Light
        )
        // The trailing spacer has a fixed height, so the footer keeps this gap from the bottom
        // edge while the weighted spacer above absorbs the rest.
        Spacer(modifier = Modifier.height(if (isMobile) 8.dp else 32.dp))
    }
}
