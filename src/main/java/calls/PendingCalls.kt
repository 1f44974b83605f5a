/*
 * Holds at most one incoming call awaiting pickup; each show overwrites it.
 */
package calls

object PendingCalls {
  class Call(val callerId: Int, val callerName: String, val callerAvatar: String, val offer: String)

  var pending: Call? = null
}
