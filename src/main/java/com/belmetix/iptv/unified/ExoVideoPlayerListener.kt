/*
 * Turns ExoPlayer callbacks into the caller's lambdas. Each time playback reaches the ready state,
 * it reports the duration, a resolution and codec summary, and new audio and subtitle track lists
 * built from the current tracks. A playback error is reported as one message string.
 */
package com.belmetix.iptv.unified

import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class ExoVideoPlayerListener(
    private val onDurationChanged: (Long) -> Unit,
    private val exoPlayer: ExoPlayer,
    private val onAudioTracksChanged: (List<PlayerMediaTrack>) -> Unit,
    private val onSubtitleTracksChanged: (List<PlayerMediaTrack>) -> Unit,
    private val onTechnicalInfoChanged: (PlayerTechnicalInfo) -> Unit,
    private val onPlaybackError: (String) -> Unit
) : Player.Listener {
  override fun onPlaybackStateChanged(state: Int) {
    if (state == Player.STATE_READY) {
      onDurationChanged(exoPlayer.getDuration())

      // Technical info is sent only when a video format exists; a missing sample MIME type falls
      // back to "H.264" or "AAC".
      exoPlayer.videoFormat?.let { format ->
        PlayerTechnicalInfo(resolution = "${format.width}x${format.height}",
            videoCodec = format.sampleMimeType ?: "H.264",
            audioCodec = exoPlayer.audioFormat?.sampleMimeType ?: "AAC").also(onTechnicalInfoChanged)
      }

      val tracks = exoPlayer.getCurrentTracks()
      val audioList = ArrayList<PlayerMediaTrack>()
      val subList = ArrayList<PlayerMediaTrack>()
      for (group in tracks.getGroups()) {
        when (group.getType()) {
          C.TRACK_TYPE_AUDIO -> {
            // The id is the track's index within its own group, so ids restart at 0 in every
            // group; an unnamed track at index 0 gets the label "Audio 1".
            for (i in 0..group.length - 1) {
              val trackFormat = group.getTrackFormat(i)
              val trackName = trackFormat.language ?: "Audio ${i + 1}"
              val active = group.isTrackSelected(i)
              audioList.add(PlayerMediaTrack(i, trackName, isSelected = active))
            }
          }
          C.TRACK_TYPE_TEXT -> {
            for (i in 0..group.length - 1) {
              val trackFormat = group.getTrackFormat(i)
              val trackName = trackFormat.language ?: "Subtitle ${i + 1}"
              val active = group.isTrackSelected(i)
              subList.add(PlayerMediaTrack(i, trackName, isSelected = active))
            }
          }
        }
      }
      // Both lists are sent even when empty; for example, a stream without subtitles sends an
      // empty list.
      onAudioTracksChanged(audioList)
      onSubtitleTracksChanged(subList)
    }
  }

  override fun onPlayerError(error: PlaybackException) {
      onPlaybackError(error.localizedMessage ?: "ExoPlayer Error")
  }
}
