// Stand-in for an obfuscated log helper: o gives the tag, f logs an error, d logs a formatted debug line.
package com.google.crypto.tink.shaded.protobuf

import android.util.Log

object o0_2 {
    fun o(tag: String) = tag

    fun f(tag: String, message: String, throwable: Throwable) {
        Log.e(o(tag), message, throwable)
    }

    fun d(tag: String, format: String, arg: Any?) {
        Log.d(o(tag), String.format(format, arg))
    }
}
