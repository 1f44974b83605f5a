package ru.sntchat.app

import android.content.Intent

// type 4: phone call; it is also the notification's id.
open class CallForegroundService(private val type: Int = 4) : android.app.Service() {
  override fun onBind(intent: Intent?) = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val n = calls.IncomingCallNotification.builder(this, "Текущий звонок", 2 /* low importance */, intent?.getStringExtra("name") ?: "Звонок").setOngoing(true).build()
    if (android.os.Build.VERSION.SDK_INT >= 29) startForeground(type, n, type) else startForeground(type, n)
    return START_NOT_STICKY
  }
}
