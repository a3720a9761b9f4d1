/*
 * Drives the files channel of a fully set-up MainActivity by calling the handler it registered. It
 * then waits for the reply while idling the main looper, because saves answer by posting to the
 * main thread. The tests check saved Downloads entries through the content resolver, the view
 * intent that open starts, and notImplemented for other methods.
 */
package com.rsaloon.mouli

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The reply: its kind (success, the error code or notImplemented) and value. */
    private class Reply : MethodChannel.Result {
        // Setting kind records the calling thread, so call can assert that every reply arrives on
        // the test's thread.
        var kind: String? = null
            set(value) {
                field = value
                thread = Thread.currentThread()
            }
        var value: Any? = null
        var thread: Thread? = null

        override fun success(result: Any?) {
            kind = "success"
            value = result
        }

        // Only the error code is kept; the message and details are dropped.
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            kind = errorCode
        }

        override fun notImplemented() {
            kind = "notImplemented"
        }
    }

    private fun call(method: String, vararg arguments: Pair<String, Any?>): Reply {
        val reply = Reply()
        // Takes the handler registered under CHANNEL; getValue throws if none is registered.
        activity.flutterEngine.dartExecutor.binaryMessenger.handlers.getValue(MainActivity.CHANNEL)
            .onMethodCall(MethodCall(method, mapOf(*arguments)), reply)
        // Polls for up to ten seconds. Each pass idles the main looper so posted replies run, then
        // sleeps so background work can proceed.
        val deadline = System.currentTimeMillis() + 10_000
        while (reply.kind == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertSame(Thread.currentThread(), reply.thread)
        return reply
    }

    /** The saved entry's bytes, after checking its name and MIME type. */
    private fun read(reply: Reply, name: String, mime: String): ByteArray {
        val uri = Uri.parse(reply.value as String)
        // Queries the entry back to read its display name and MIME type.
        activity.contentResolver.query(uri, arrayOf(MediaStore.Downloads.DISPLAY_NAME, MediaStore.Downloads.MIME_TYPE), null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(name, it.getString(0))
            assertEquals(mime, it.getString(1))
        }
        return activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    }

    @Test
    fun savesToDownloads() {
        val first = call("saveToDownloads", "name" to "a.pdf", "mime" to "application/pdf", "bytes" to byteArrayOf(1, 2, 3))
        val second = call("saveToDownloads", "name" to "b.txt", "mime" to "text/plain", "bytes" to "hi".toByteArray())
        assertEquals("success", first.kind)
        assertArrayEquals(byteArrayOf(1, 2, 3), read(first, "a.pdf", "application/pdf"))
        assertArrayEquals("hi".toByteArray(), read(second, "b.txt", "text/plain"))
        // A call without the bytes argument gives bad_arguments.
        assertEquals("bad_arguments", call("saveToDownloads", "name" to "c.txt", "mime" to "text/plain").kind)
    }

    @Test
    fun opensWithViewIntent() {
        assertEquals(true, call("open", "location" to "content://files/a.pdf", "mime" to "application/pdf").value)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("content://files/a.pdf"), intent.data)
        assertEquals("application/pdf", intent.type)
        // The flags must be exactly the read URI grant, with nothing else set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags)
        // Without a MIME type, open answers false.
        assertEquals(false, call("open", "location" to "content://files/a.pdf").value)
        // This makes startActivity fail when no activity matches the intent, so open answers
        // false.
        shadowOf(activity.application).checkActivities(true)
        assertEquals(false, call("open", "location" to "content://files/a.pdf", "mime" to "application/pdf").value)
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        assertEquals("notImplemented", call("share").kind)
    }
}
