// A small stand-in replacement for Anko (org.jetbrains.anko), which no registry here serves:
// only the members this app calls, written from their callers.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a background task gets: a weak reference to the object doAsync was called on. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "doAsync").apply { isDaemon = true }
}

/**
 * Runs [task] on a background thread. An exception thrown by the task ends the task only: it is
 * logged and the returned Future still completes.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            Log.e("doAsync", "background task failed", e)
        }
    }
}

/** Runs [f] on the main thread with the receiver of doAsync, unless that receiver is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    val receiver = weakRef.get() ?: return
    // Always posts, even on the main thread, where Anko runs f at once.
    Handler(Looper.getMainLooper()).post { f(receiver) }
}

fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
