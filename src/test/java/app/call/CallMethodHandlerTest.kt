/*
 * Robolectric tests drive MainActivity's channels as Dart would: Channels builds the activity,
 * turns a text command into channel, method and typed arguments, and returns the handler's answer.
 * Start prints answers for commands given in a system property; CallMethodHandlerTest checks each
 * command's effect on shadowed system services.
 */
package app.call

import android.app.Notification.EXTRA_TITLE
import android.media.AudioManager.*
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import calls.CallAudio
import io.flutter.plugin.common.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import ru.sntchat.app.*

@RunWith(RobolectricTestRunner::class)
open class Channels {
  // setup() runs onCreate, which registers the three handlers in the messenger map.
  val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  // Calls "channel method key=value ..." as Dart would.
  fun call(line: String): Any? {
    val words = line.trim().split(" ")
    // Each value becomes Boolean, then Int, else String: enabled=true gives true, callerId=7 gives
    // 7, offer=sdp gives "sdp"; a word without '=' throws at destructuring.
    val args = words.drop(2).associate { val (key, value) = it.split('=', limit = 2); key to (value.toBooleanStrictOrNull() ?: value.toIntOrNull() ?: value) }
    // The answer is read right after onMethodCall returns, so only synchronous answers are seen;
    // none leaves null.
    return object : MethodChannel.Result {
      var answer: Any? = null
      override fun success(result: Any?) { answer = result }
      override fun notImplemented() { answer = "notImplemented" }
    }.also { activity.flutterEngine.dartExecutor.binaryMessenger.getValue("call/" + words[0]).onMethodCall(MethodCall(words[1], args), it) }.answer
  }
}

// The start: prints the answers to -Dcalls.
class Start : Channels() {
  /**
   * Commands are split on ';' and blank pieces are skipped.
   */
  @Test fun start() = System.getProperty("calls", "").split(';').filter { it.isNotBlank() }.forEach { println(it.trim() + " -> " + call(it)) }
}

class CallMethodHandlerTest : Channels() {
  /**
   * Each channel answers notImplemented to a method of another channel.
   */
  @Test fun otherBranches() = assertEquals(List(3) { "notImplemented" }, listOf(call("ringing show"), call("incoming setSpeaker"), call("control stopRingtone")))

  @Test fun ringback() {
    // A second playRingback must keep the running thread rather than start another.
    call("ringing playRingback"); val thread = CallAudio.ringbackThread!!; call("ringing playRingback")
    assertTrue(thread == CallAudio.ringbackThread && thread.isAlive)
    // Passes only if stopRingback waits for the thread to end before returning.
    call("ringing stopRingback"); assertFalse(CallAudio.ringbackPlaying || thread.isAlive)
  }

  @Test fun ringtone() = with(shadowOf(activity.getSystemService(android.os.Vibrator::class.java))) {
    // playRingtone must vibrate, and stopRingtone cancel it.
    call("ringing playRingtone"); assertTrue(isVibrating)
    call("ringing stopRingtone"); assertFalse(isVibrating)
  }

  @Test fun showThenConsumePending() {
    call("incoming show callerName=Ann")
    // single() also checks only one notification was posted.
    assertEquals("Ann", shadowOf(activity.getSystemService(android.app.NotificationManager::class.java)).allNotifications.single().extras.getString(EXTRA_TITLE))
    call("incoming show callerId=7 offer=sdp")
    // Missing fields default to Неизвестный and an empty avatar; consumePending answers the call
    // once, then null.
    assertEquals("[{callerId=7, callerName=Неизвестный, callerAvatar=, offer=sdp}, null]", List(2) { call("incoming consumePending") }.toString())
  }

  @Test fun keepScreenOn() = assertEquals(listOf(FLAG_KEEP_SCREEN_ON, 0), listOf(true, false).map { call("control setKeepScreenOn enabled=$it"); activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON })

  /**
   * Expects sdk 35, zero reported RAM and no low-RAM flag, as this test device reports them.
   */
  @Test fun deviceCapability() = assertEquals("{ramMb=0, sdkInt=35, cores=${Runtime.getRuntime().availableProcessors()}, lowRam=false}", "${call("control deviceCapability")}")

  @Test fun proximityLock() {
    call("control setProximityScreenLock enabled=true"); val lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock(); assertTrue(lock.isHeld)
    // With enabled left out, the command releases the lock.
    call("control setProximityScreenLock"); assertFalse(lock.isHeld)
  }

  @Test fun fullScreenIntent() {
    // Permission reads false here, so the request opens the system settings screen for it.
    assertEquals(false, call("control canUseFullScreenIntent")); call("control requestFullScreenIntent")
    assertEquals("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", shadowOf(activity).nextStartedActivity.action)
  }

  /**
   * Class names map to commands: CallForegroundService gives startCallService and stopCallService,
   * ScreenShareService gives startScreenShareService and stopScreenShareService.
   */
  @Test fun services() = listOf(CallForegroundService::class.java to "Ann", ScreenShareService::class.java to "Звонок").forEach { (type, title) ->
    val job = type.simpleName.replace("Foreground", ""); call("control start$job name=Ann"); val started = shadowOf(activity).nextStartedService
    // The screen-share title falls back to Звонок, so its start carries no name extra.
    assertEquals(title, shadowOf(Robolectric.buildService(type, started).create().startCommand(0, 1).get()).lastForegroundNotification.extras.getString(EXTRA_TITLE))
    // Stop must target the same service class that was started.
    call("control stop$job"); assertEquals(List(2) { type.name }, listOf(started, shadowOf(activity).nextStoppedService).map { it.component!!.className })
  }

  @Test fun audio() = with(activity.getSystemService(android.media.AudioManager::class.java)!!) {
    call("control audioStartSession"); call("control setSpeaker on=true"); assertTrue(mode == MODE_IN_COMMUNICATION && isSpeakerphoneOn)
    call("control audioEndSession"); assertFalse(mode != MODE_NORMAL || isSpeakerphoneOn)
    // setSpeaker without on turns the speaker off.
    call("control setSpeaker on=true"); call("control setSpeaker"); assertFalse(isSpeakerphoneOn)
  }
}
