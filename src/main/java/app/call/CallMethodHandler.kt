/*
 * Serves Flutter method-channel calls for voice calls: ringback and ringtone playback with
 * vibration, incoming-call notifications, and device, audio-session and foreground-service
 * control. One class covers three handler groups, and the constructor's branch value picks which
 * group answers; each group replies notImplemented for method names it does not know. Most methods
 * reply success(null) right away, and many swallow exceptions so Flutter still gets a reply.
 * Ringback state lives in CallAudio, so stopRingback only finds a thread that an earlier
 * playRingback started.
 */
package app.call

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioTrack
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import calls.CallAudio
import calls.IncomingCallNotification
import calls.PendingCalls
import calls.Threads
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import ru.sntchat.app.CallForegroundService
import ru.sntchat.app.MainActivity
import ru.sntchat.app.ScreenShareService

/**
 * Branch 0 handles tones, branch 1 handles incoming-call notifications, and every other value
 * falls to the device and service group.
 */
class CallMethodHandler(private val activity: MainActivity, private val branch: Int) : MethodChannel.MethodCallHandler {
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (this.branch) {
      // playRingback builds the tone at 44100 samples per second at 0.35 of full scale. A
      // 220-sample ramp (about 5 ms) at each end avoids clicks, so sample 110 gets an envelope of
      // 0.5. Only the first 44100 of the 220500 samples are written, and the rest stay zero as
      // silence. It runs only while ringbackPlaying is false, so repeated calls start no second
      // thread. The track buffer is at least 4096 bytes. stopRingback clears the flag, then waits
      // up to 300 ms for the thread.
      0 ->         when (call.method) {
      // 5 s buffer: 1 s of a 425 Hz tone with short fade in/out, then 4 s of silence
      "playRingback" -> { if (!CallAudio.ringbackPlaying) { CallAudio.startSession(activity); CallAudio.ringbackPlaying = true; val n = 44100; val att = 220; val pcm = ShortArray(n * 5); for (i in 0 until n) { val a = kotlin.math.sin(2 * Math.PI * 425.0 * i / n); val t = i.toDouble(); val env = if (t < att) t / att else if (i > n - att) (n - i) / att.toDouble() else 1.0; pcm[i] = (a * 0.35 * env * Short.MAX_VALUE).toInt().toShort() }; val minBuf = AudioTrack.getMinBufferSize(n, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT); val bufSize = if (minBuf < 4096) 4096 else minBuf; CallAudio.ringbackThread = Threads.start(RingbackTask(bufSize, pcm), 23) }; result.success(null)
}
"stopRingback" -> { CallAudio.ringbackPlaying = false; try { CallAudio.ringbackThread?.join(300) } catch (_: Exception) {}; CallAudio.ringbackThread = null; result.success(null)
}
"playRingtone" -> {
  // Any failure from the ringtone or vibrator is swallowed, so the call below still succeeds.
  try {
    val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
    val ringtone = RingtoneManager.getRingtone(activity.applicationContext, uri)
    // Kept on the activity so the instance outlives this call.
    activity.ringtone = ringtone
    // getRingtone can return null, and the safe calls then skip looping and playback.
    ringtone?.isLooping = true
    activity.ringtone?.play()
    // Starts with no delay, then 500 ms on and 500 ms off. Repeat index 0 loops the whole pattern
    // until it is cancelled.
    val pattern = longArrayOf(0L, 500L, 500L)
    // API 31 and later reach the vibrator through VibratorManager, and older versions use the
    // Vibrator service directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      val vm = activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
      vm.defaultVibrator.vibrate(VibrationEffect.createWaveform(pattern, 0))
    } else {
      (activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(pattern, 0)
    }
  } catch (_: Exception) {}
  // Replies success even when nothing could play.
  result.success(null)
}
"stopRingtone" -> { activity.stopRingtone(); result.success(null)
}
else -> result.notImplemented()
}
      // Branch 1 shows incoming-call notifications and hands over a call left waiting in
      // PendingCalls.
      1 ->         when (call.method) {
      "show" -> {
  // Missing arguments fall back to id 0, a placeholder name, and an empty avatar and offer.
  val callerId = call.argument<Int>("callerId") ?: 0
  val callerName = call.argument<String>("callerName") ?: "Неизвестный"
  val callerAvatar = call.argument<String>("callerAvatar") ?: ""
  val offer = call.argument<String>("offer") ?: ""
  // The Flutter shared_preferences plugin keeps its values in this file with a "flutter." key
  // prefix. The token is null when absent or when the read throws.
  val access = try { activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.call_access_token", null) } catch (_: Exception) { null }
  // The token is passed on even when it is null.
  IncomingCallNotification.show(activity, callerId, callerName, callerAvatar, offer, access)
  result.success(null)
}
"consumePending" -> {
  // Read and then cleared, so each pending call is delivered once, and a repeat call returns null
  // until a new one is stored.
  val p = PendingCalls.pending
  PendingCalls.pending = null
  if (p == null) {
    result.success(null)
  } else {
    // These keys mirror the arguments of "show".
    result.success(mapOf("callerId" to p.callerId, "callerName" to p.callerName, "callerAvatar" to p.callerAvatar, "offer" to p.offer))
  }
}
else -> result.notImplemented()
}
      else ->         when (call.method) {
      "setKeepScreenOn" -> { val enabled = call.argument<Boolean>("enabled") ?: false; try { activity.runOnUiThread(KeepScreenOnTask(enabled, activity)) } catch (_: Exception) {}; result.success(null)
}
"deviceCapability" -> { val am = activity.getSystemService(android.content.Context.ACTIVITY_SERVICE) as android.app.ActivityManager; val mi = android.app.ActivityManager.MemoryInfo(); am.getMemoryInfo(mi); result.success(mapOf("ramMb" to (mi.totalMem / (1024 * 1024)).toInt(), "sdkInt" to android.os.Build.VERSION.SDK_INT, "cores" to Runtime.getRuntime().availableProcessors(), "lowRam" to am.isLowRamDevice)) }
"setProximityScreenLock" -> { activity.setProximityLock(call.argument<Boolean>("enabled") ?: false); result.success(null)
}
"canUseFullScreenIntent" -> { val allowed = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) true else (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).canUseFullScreenIntent(); result.success(allowed) }
"requestFullScreenIntent" -> { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { try { val intent = Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT"); intent.data = Uri.parse("package:" + activity.packageName); intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); activity.startActivity(intent) } catch (_: Exception) {} }; result.success(null)
}
"startCallService" -> { val name = call.argument<String>("name") ?: "Звонок"; val i = Intent(activity, CallForegroundService::class.java).putExtra("name", name); if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity.startForegroundService(i) else activity.startService(i); result.success(null) }
"stopCallService" -> { try { activity.stopService(Intent(activity, CallForegroundService::class.java)) } catch (_: Exception) {}; result.success(null) }
"audioStartSession" -> { CallAudio.startSession(activity); result.success(null) }
"audioEndSession" -> { CallAudio.endSession(activity); result.success(null) }
"setSpeaker" -> { CallAudio.setSpeaker(activity, call.argument<Boolean>("on") ?: false); result.success(null) }
"startScreenShareService" -> { val i = Intent(activity, ScreenShareService::class.java); if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity.startForegroundService(i) else activity.startService(i); result.success(null) }
"stopScreenShareService" -> { try { activity.stopService(Intent(activity, ScreenShareService::class.java)) } catch (_: Exception) {}; result.success(null) }
else -> result.notImplemented()
}
    }
  }
}
