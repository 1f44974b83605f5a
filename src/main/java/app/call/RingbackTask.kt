/*
 * Loops a 16-bit mono PCM clip on a voice-call AudioTrack until CallAudio.ringbackPlaying turns
 * false, then releases the track.
 */
package app.call

import android.media.*
import calls.CallAudio

class RingbackTask(private val bufSize: Int, private val pcm: ShortArray) : Runnable {
  override fun run() {
    val track = AudioTrack(AudioManager.STREAM_VOICE_CALL, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM)
    track.play(); var off = 0
    // bufSize counts bytes, so bufSize/2 shorts per write; a negative error code advances nothing,
    // and the offset wraps at pcm.size.
    while (CallAudio.ringbackPlaying) off = (off + maxOf(track.write(pcm, off, minOf(bufSize / 2, pcm.size - off)), 0)) % pcm.size
    track.stop(); track.release()
  }
}
