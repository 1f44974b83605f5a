// Stand-in for Flutter's method channels.
package io.flutter.plugin.common

class BinaryMessenger : HashMap<String, MethodChannel.MethodCallHandler>()

class MethodCall(val method: String, val arguments: Map<String, Any>) { fun <T> argument(key: String) = arguments[key] as T? }

class MethodChannel(val messenger: BinaryMessenger, val name: String) {
  fun setMethodCallHandler(handler: MethodCallHandler) { messenger[name] = handler }
  interface MethodCallHandler { fun onMethodCall(call: MethodCall, result: Result) }
  /**
   * Result lacks the error method Flutter's Result has.
   */
  interface Result { fun success(result: Any?); fun notImplemented() }
}
