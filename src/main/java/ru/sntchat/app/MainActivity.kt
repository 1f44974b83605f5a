/*
 * Flutter host activity that registers a CallMethodHandler on each of three channels, telling them
 * apart by index 0, 1 and 2, and keeps the ringtone and proximity wake lock state.
 */
package ru.sntchat.app

import android.os.*
import app.call.CallMethodHandler
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
  var ringtone: android.media.Ringtone? = null
  private var proximityLock: PowerManager.WakeLock? = null

  override fun configureFlutterEngine(flutterEngine: FlutterEngine) = listOf("call/ringing", "call/incoming", "call/control").forEachIndexed { branch, name -> MethodChannel(flutterEngine.dartExecutor.binaryMessenger, name).setMethodCallHandler(CallMethodHandler(this, branch)) }

  /**
   * Stops and drops the ringtone, then cancels vibration, taking the vibrator from VibratorManager
   * on S and later.
   */
  fun stopRingtone() { ringtone?.stop(); ringtone = null; (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) (getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator else getSystemService(VIBRATOR_SERVICE) as Vibrator).cancel() }

  /**
   * Enabling twice keeps the one held lock; disabling releases it and allows a new one later.
   */
  fun setProximityLock(enabled: Boolean) { if (!enabled) { proximityLock?.release(); proximityLock = null } else if (proximityLock == null) proximityLock = (getSystemService(POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "call:proximity").apply { acquire() } }
}
