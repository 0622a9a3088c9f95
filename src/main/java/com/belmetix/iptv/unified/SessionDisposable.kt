package com.belmetix.iptv.unified

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

class SessionDisposable(
    private val job: Job,
    private val sharedSessionId: String?,
    private val scope: DisposableEffectScope,
    private val mediaPlayer: MediaPlayer,
    private val libVLC: LibVLC
) : DisposableEffectResult {
    /**
     * Cancels the job first so nothing touches the player while it is being torn down.
     */
    override fun dispose() {
        job.cancel()
        if (sharedSessionId.isNullOrBlank()) {
            // No shared session: always release VLC when the composable is disposed
            runCatching {
                mediaPlayer.setEventListener(null)
                mediaPlayer.detachViews()
            }
            // The release runs on the IO dispatcher in a fresh scope, so it outlives this
            // composable and does not block the main thread.
            CoroutineScope(Dispatchers.IO).launch {
               releasePlayer(mediaPlayer, libVLC)
            }
        } else {
            // Shared Logic: Release only when nobody is using it
            val remainingRefs = AndroidSharedPlayerSessions.releaseVlc(sharedSessionId)
            // Surface and listener are dropped only when the last holder leaves; otherwise another
            // user keeps them. The player itself is not released here.
            if (remainingRefs == 0) {
                // If no one is left, we take responsibility for clearing the surface/listener
                runCatching {
                    mediaPlayer.setEventListener(null)
                    mediaPlayer.detachViews() // Detach surface
                }
            }
        }
    }
}
