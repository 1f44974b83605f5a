/*
 * Holds the ringback flag and thread shared with the ringback task, and switches system audio into
 * call mode with transient focus, then back to normal mode with speaker off and focus returned.
 */
package calls

import android.content.Context
import android.media.AudioManager
import android.media.AudioManager.*

object CallAudio {
  // Volatile so the ringback loop on its own thread sees the stop.
  @Volatile var ringbackPlaying = false
  var ringbackThread: Thread? = null
  private val focus = OnAudioFocusChangeListener {}

  fun startSession(context: Context) = with(audio(context)) { mode = MODE_IN_COMMUNICATION; requestAudioFocus(focus, STREAM_VOICE_CALL, AUDIOFOCUS_GAIN_TRANSIENT) }
  fun endSession(context: Context) = with(audio(context)) { mode = MODE_NORMAL; isSpeakerphoneOn = false; abandonAudioFocus(focus) }
  fun setSpeaker(context: Context, on: Boolean) { audio(context).isSpeakerphoneOn = on }
  private fun audio(context: Context) = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
