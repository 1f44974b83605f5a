/*
 * Runnable that adds the activity window's keep-screen-on flag when enabled is true and clears it
 * otherwise.
 */
package app.call

import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON

class KeepScreenOnTask(private val enabled: Boolean, private val activity: android.app.Activity) : Runnable {
  override fun run() = activity.window.run { if (enabled) addFlags(FLAG_KEEP_SCREEN_ON) else clearFlags(FLAG_KEEP_SCREEN_ON) }
}
