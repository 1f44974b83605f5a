/*
 * show stores the caller as the pending call, then posts a high-importance call notification
 * titled with the caller's name whose full-screen and tap intents open MainActivity.
 */
package calls

import android.app.*
import android.content.*

object IncomingCallNotification {
  fun show(context: Context, callerId: Int, callerName: String, callerAvatar: String, offer: String, access: String?) {
    PendingCalls.pending = PendingCalls.Call(callerId, callerName, callerAvatar, offer)
    // The fixed id 1 makes a newer incoming call replace the previous notification.
    context.manager().notify(1, builder(context, "Входящие звонки", NotificationManager.IMPORTANCE_HIGH, callerName).setCategory(Notification.CATEGORY_CALL).setFullScreenIntent(context.open(), true).build())
  }

  // Shared with the foreground service; it ensures the channel, whose id and name are the same
  // string, exists before returning a preset builder.
  fun builder(context: Context, channel: String, importance: Int, title: String): Notification.Builder {
    context.manager().createNotificationChannel(NotificationChannel(channel, channel, importance))
    return Notification.Builder(context, channel).setSmallIcon(android.R.drawable.sym_call_incoming).setContentTitle(title).setContentIntent(context.open())
  }

  private fun Context.open() = PendingIntent.getActivity(this, 0, Intent(this, ru.sntchat.app.MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
  private fun Context.manager() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
