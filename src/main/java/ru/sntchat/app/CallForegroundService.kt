/*
 * Foreground service for a call: each start command builds an ongoing low-importance notification
 * titled by the name extra, or Звонок, and promotes itself with the constructor's type.
 */
package ru.sntchat.app

import android.app.NotificationManager.IMPORTANCE_LOW
import android.content.Intent
import android.content.pm.ServiceInfo.*
import android.os.Build

open class CallForegroundService(private val type: Int = FOREGROUND_SERVICE_TYPE_PHONE_CALL) : android.app.Service() {
  override fun onBind(intent: Intent?) = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val n = calls.IncomingCallNotification.builder(this, "Текущий звонок", IMPORTANCE_LOW, intent?.getStringExtra("name") ?: "Звонок").setOngoing(true).build()
    // The type doubles as notification id; the three-argument form exists only from Q.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) startForeground(type, n, type) else startForeground(type, n)
    return START_NOT_STICKY
  }
}
