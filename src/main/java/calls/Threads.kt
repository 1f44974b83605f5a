/*
 * Starts a task at once on a new thread named call-<tag>.
 */
package calls

object Threads { fun start(task: Runnable, tag: Int) = Thread(task, "call-$tag").apply { start() } }
