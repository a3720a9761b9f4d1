// Stand-in for the firebase_core Flutter plugin: completes its results from a finished task.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.Task

class GeneratedAndroidFirebaseCore {
    interface VoidResult {
        fun success()

        fun error(error: Throwable)
    }

    interface Result<T> {
        fun success(result: T)

        fun error(error: Throwable)
    }
}

object FlutterFirebaseCorePlugin {
    fun h(result: GeneratedAndroidFirebaseCore.VoidResult, task: Task<*>) {
        if (task.isSuccessful) result.success() else result.error(task.exception!!)
    }

    fun <T> o(result: GeneratedAndroidFirebaseCore.Result<T>, task: Task<T>) {
        if (task.isSuccessful) result.success(task.result) else result.error(task.exception!!)
    }
}
