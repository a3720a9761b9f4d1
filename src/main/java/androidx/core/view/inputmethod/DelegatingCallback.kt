/*
 * Adapts one object to many single-method callback interfaces, so the same class can stand in for
 * each of them. Every override casts `delegate` to the type that callback needs, then either
 * forwards to a static helper or does the work itself. `kind` is read only where one interface has
 * more than one use: `accept`, `execute`, `construct` and `onComplete`. Each instance is built for
 * one interface, so its `delegate` must have the type that override casts to, or the call throws
 * `ClassCastException`. The longest paths are the SQLite maintenance jobs in `execute`, the gzip
 * JSON upload in `apply` and the Flutter channel handler in `onMethodCall`.
 */
package androidx.core.view.inputmethod

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

import androidx.media3.common.FlagSet
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.container.ReorderingBufferQueue
import androidx.media3.datasource.ByteArrayDataSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.mp4.FragmentedMp4Extractor
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor

import api.ServerResponse

import backend.SendResponse
import backend.UploadBackend

import builders.MetricsBuilder
import builders.UploadRequest

import callbacks.SuccessCallback

import com.google.android.datatransport.runtime.logging.Logging
import com.google.android.datatransport.runtime.retries.Function
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.google.common.collect.TransformedEntriesMultimap
import com.google.common.collect.ValueToValueFunction
import com.google.crypto.tink.shaded.protobuf.LogTags
import com.google.firebase.encoders.EncodingException
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.rsaloon.mouli.MainActivity

import contexts.BackendContext

import downloads.SaveToDownloadsTask

import hints.HintResultCallback

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore
import io.flutter.util.ViewUtils

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import kotlin.concurrent.thread

import persistence.SqliteEventStore

import reflection.ReflectionUtil

import reporting.ClientMetrics
import reporting.DropReason

import scheduling.MetricsUploader
import scheduling.PendingWorkRescheduler

import sync.GuardedBlock

/**
 * Shared callback object: [kind] selects which behaviour applies to [delegate]
 * for the interfaces that have more than one use.
 */
class DelegatingCallback(
    @JvmField val delegate: Any,
    @JvmField val kind: Int,
) : InputConnectionCompat.OnCommitContentListener, ListenerSet.IterationFinishedEvent<Player.Listener>,
    Function<UploadRequest, SendResponse, IOException>, ByteArrayDataSource.UriResolver, DefaultTrackSelector.TrackInfo.Factory<DefaultTrackSelector.TrackInfo>,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory, BinarySearchSeeker.SeekTimestampConverter,
    ReorderingBufferQueue.OutputConsumer, Consumer<CuesWithTiming>, Maps.EntryTransformer<Any?, Any?, Any>, ObjectConstructor<Any?>, OnCompleteListener<Any?>,
    MethodChannel.MethodCallHandler, GuardedBlock, OnSuccessListener<Any?>, OnFailureListener, ViewUtils.ViewVisitor {
    /**
     * Returns a `Lists.transform` view over the value list, not a copy, so each element is
     * converted when it is read. The conversion uses the multimap's transformer with this entry's
     * key attached.
     */
    override fun transformEntry(key: Any?, value: Any?): Any {
        val multimap = delegate as TransformedEntriesMultimap
        return Lists.transform(value as List<*>, ValueToValueFunction(multimap.transformer, key))
    }

    override fun accept(cues: CuesWithTiming) {
        when (kind) {
            // Kind 8 routes cues back into the subtitle extractor. Every other kind hands them to
            // a list builder.
            8 -> SubtitleExtractor.a(delegate as SubtitleExtractor, cues)
            else -> (delegate as ImmutableList.Builder<CuesWithTiming>).add(cues)
        }
    }

    /**
     * Runs one store operation, chosen by `kind`, inside a database transaction; each case marks
     * the transaction successful only after its work finishes. If a step throws, `endTransaction`
     * in the `finally` block rolls the work back, and the exception reaches the caller.
     */
    override fun execute(): Any? = when (kind) {
        17 -> {
            val store = delegate as SqliteEventStore
            // A fresh builder with empty source metrics and an empty namespace; the cursor reader
            // below fills it, using `map` to gather rows.
            val builder = MetricsBuilder(6, false)
            builder.timeWindow = null
            builder.sourceMetrics = ArrayList()
            builder.globalMetrics = null
            builder.namespace = ""
            val map = HashMap<Any?, Any?>()
            val database = store.getDatabase()
            database.beginTransaction()
            val metrics = try {
                // Reads each dropped-event row (log source, reason, count) through the reader,
                // which returns the finished `ClientMetrics`.
                val loaded = SqliteEventStore.withCursor(
                    database.rawQuery(
                        "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                        arrayOf<String>()
                    ),
                    androidx.media3.exoplayer.source.ClientMetricsReader(store, map, builder, 5)
                ) as ClientMetrics
                database.setTransactionSuccessful()
                loaded
            } finally {
                database.endTransaction()
            }
            metrics
        }
        18 -> {
            val store = delegate as SqliteEventStore
            // Anything older than now minus the maximum age is expired; with a clock at 100000 ms
            // and a maximum age of 60000 ms, the cutoff is 40000 and events stamped below 40000
            // go.
            val cutoff = store.clock.getTime() - store.config.maxEventAgeMs
            val database = store.getDatabase()
            database.beginTransaction()
            val deleted = try {
                val args = arrayOf(cutoff.toString())
                // Counts the expired events per transport before deleting them, so the drop
                // statistics match the rows that the delete then removes in the same transaction.
                val cursor = database.rawQuery(
                    "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                    args
                )
                try {
                    while (cursor.moveToNext()) {
                        val count = cursor.getInt(0)
                        val transportName = cursor.getString(1)
                        // Each transport's expired count is recorded under `MESSAGE_TOO_OLD`
                        // before its rows disappear.
                        store.recordDroppedEvents(count, DropReason.MESSAGE_TOO_OLD, transportName)
                    }
                } finally {
                    cursor.close()
                }
                // Uses the same cutoff argument as the count query; the number of deleted rows
                // becomes the result of this case.
                val count = database.delete("events", "timestamp_ms < ?", args)
                database.setTransactionSuccessful()
                count
            } finally {
                database.endTransaction()
            }
            deleted
        }
        19 -> {
            // The uploader's store must be a `SqliteEventStore` for the cast to succeed.
            val store = (delegate as MetricsUploader).store as SqliteEventStore
            val database = store.getDatabase()
            database.beginTransaction()
            try {
                // Clears the dropped-event counters and stamps the upload time together, so a
                // rollback keeps both the old counts and the old timestamp.
                database.compileStatement("DELETE FROM log_event_dropped").execute()
                database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime())
                    .execute()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            null
        }
        else -> {
            // Default case: reschedules work for every transport context that still has stored
            // events.
            val rescheduler = delegate as PendingWorkRescheduler
            val database = (rescheduler.store as SqliteEventStore).getDatabase()
            database.beginTransaction()
            // The join with `events` plus `distinct` yields each context once, however many events
            // it owns; contexts with no events are left out.
            val contexts = try {
                val loaded = SqliteEventStore.withCursor(
                    database.rawQuery(
                        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        arrayOf<String>()
                    ),
                    com.google.firebase.messaging.BackendContextReader(14)
                ) as List<*>
                database.setTransactionSuccessful()
                loaded
            } finally {
                database.endTransaction()
            }
            // Scheduling runs after the transaction has ended, so the database is not held open
            // while the scheduler is called.
            for (context in contexts) {
                rescheduler.scheduler.schedule(context as BackendContext, 1, false)
            }
            null
        }
    }

    /**
     * `kind` 11 calls a no-argument constructor; every other kind allocates the class without
     * running any constructor.
     */
    override fun construct(): Any? = when (kind) {
        11 -> {
            val constructor = delegate as Constructor<*>
            try {
                constructor.newInstance()
            } catch (e: InstantiationException) {
                throw RuntimeException(
                    "Failed to invoke constructor '" + ReflectionUtil.describeConstructor(constructor) + "' with no args",
                    e
                )
            } catch (e: InvocationTargetException) {
                // Unwraps the `InvocationTargetException`, so the exception thrown inside the
                // constructor becomes the cause of the `RuntimeException`.
                throw RuntimeException(
                    "Failed to invoke constructor '" + ReflectionUtil.describeConstructor(constructor) + "' with no args",
                    e.cause
                )
            } catch (e: IllegalAccessException) {
                throw RuntimeException(
                    "Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                    e
                )
            }
        }
        else -> {
            val type = delegate as Class<*>
            try {
                // Any failure here, including a class that cannot be allocated this way, becomes a
                // `RuntimeException` that names the type.
                UnsafeAllocator.INSTANCE.newInstance(type)
            } catch (e: Exception) {
                throw RuntimeException(
                    "Unable to create instance of " + type +
                        ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                    e
                )
            }
        }
    }

    /**
     * Passes each timestamped sample from the reordering queue on to the extractor's helper.
     */
    override fun consume(timeUs: Long, data: ParsableByteArray) {
        FragmentedMp4Extractor.c(delegate as FragmentedMp4Extractor, timeUs, data)
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(rendererIndex: Int, trackGroup: TrackGroup, formatSupport: IntArray): List<DefaultTrackSelector.TrackInfo> {
        // Builds the track info list for one renderer and track group from the delegate's
        // parameters and the per-format support flags.
        return DefaultTrackSelector.b(
            delegate as DefaultTrackSelector.Parameters,
            rendererIndex,
            trackGroup,
            formatSupport
        ) as List<DefaultTrackSelector.TrackInfo>
    }

    /**
     * Adaptive selections come from the delegate factory's helper, passing the definition
     * unchanged.
     */
    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection {
        return RandomTrackSelection.Factory.a(delegate as RandomTrackSelection.Factory, definition)
    }

    /**
     * Posts the gzipped request body and maps connection failures to 500 and
     * encoding failures to 400.
     */
    @Throws(IOException::class)
    override fun apply(request: UploadRequest): SendResponse {
        val backend = delegate as UploadBackend
        val url = request.url
        if (Log.isLoggable(LogTags.getTag("CctTransportBackend"), Log.INFO)) {
            String.format("Making request to: %s", url)
        }
        val connection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30000 ms, which is 30 s; the read timeout comes from the
        // backend.
        connection.connectTimeout = 30000
        connection.readTimeout = backend.readTimeout
        connection.doOutput = true
        // Redirects are not followed automatically; 301, 302 and 307 responses are returned below
        // with their `Location`, so the caller can decide whether to retry.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.apiKey
        // The API key header is sent only when the request carries a key.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // Closing the gzip stream first writes the gzip trailer before the connection's output
            // stream is closed.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    backend.encoder.encode(request.body, BufferedWriter(OutputStreamWriter(stream)))
                }
            }
        } catch (e: ConnectException) {
            // `ConnectException` and `UnknownHostException` are both `IOException`s, so they must
            // be caught before the general `IOException` case below, which would otherwise report
            // them as 400.
            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return SendResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return SendResponse(500, null, 0L)
        } catch (e: EncodingException) {
            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return SendResponse(400, null, 0L)
        } catch (e: IOException) {
            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return SendResponse(400, null, 0L)
        }
        // Reading the status code waits for the server's reply to the body that has now been
        // written.
        val responseCode = connection.responseCode
        if (Log.isLoggable(LogTags.getTag("CctTransportBackend"), Log.INFO)) {
            String.format("Status Code: %d", responseCode)
        }
        Logging.d("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        Logging.d("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
        // A status outside the three redirect codes is handled here; a redirect falls through to
        // the `Location` lookup.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            // Any non-200, non-redirect status is returned as is, with no body parsed and a wait
            // of 0.
            if (responseCode != 200) {
                return SendResponse(responseCode, null, 0L)
            }
            return connection.inputStream.use { inputStream ->
                val stream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
                stream.use {
                    // The server's requested delay before the next upload is carried back in the
                    // response.
                    val waitMillis = ServerResponse.parse(BufferedReader(InputStreamReader(it))).nextRequestWaitMillis
                    SendResponse(responseCode, null, waitMillis)
                }
            }
        }
        // A redirect returns its target URL with a wait of 0.
        val location = connection.getHeaderField("Location")
        return SendResponse(responseCode, URL(location), 0L)
    }

    override fun invoke(listener: Player.Listener, flags: FlagSet) {
        // Passes the listener and the event flags to the player's helper, together with the
        // delegate.
        SimpleBasePlayer.y(delegate as SimpleBasePlayer, listener, flags)
    }

    override fun onCommitContent(contentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        // The delegate view and all commit arguments are forwarded; the helper's boolean result is
        // returned as is.
        return InputConnectionCompat.a(delegate as View, contentInfo, flags, opts)
    }

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            // `kind` 13 completes a void result; every other kind completes a typed result from
            // the task.
            13 -> FlutterFirebaseCorePlugin.h(delegate as GeneratedAndroidFirebaseCore.VoidResult, task)
            else -> FlutterFirebaseCorePlugin.o(delegate as GeneratedAndroidFirebaseCore.Result<Any?>, task)
        }
    }

    /**
     * Turns a failure to obtain the hint intent into a failed `Result` for the callback, after
     * logging the same message.
     */
    override fun onFailure(exception: Exception) {
        val callback = delegate as HintResultCallback
        val message = "Failed to get phone number hint intent: " + exception.message
        Log.e("Pinput/SmartAuth", message)
        // A new exception carries only the message text; the original exception is not attached as
        // its cause.
        callback.invoke(Result.failure(Exception(message)))
    }

    /**
     * Handles two channel methods, `saveToDownloads` and `open`; any other method name gets
     * `notImplemented`.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val activity = delegate as MainActivity
        val method = call.method
        if (method == "saveToDownloads") {
            val name = call.argument<String>("name")
            val mime = call.argument<String>("mime")
            val bytes = call.argument<ByteArray>("bytes")
            // All three arguments are required; if any is missing or has another type, the call
            // fails with `bad_arguments` instead.
            if (name != null && mime != null && bytes != null) {
                // The task runs on a new thread and receives a handler bound to the main looper
                // along with the channel result.
                val handler = Handler(Looper.getMainLooper())
                thread(block = SaveToDownloadsTask(activity, name, mime, bytes, handler, result))
                return
            }
            result.error("bad_arguments", "name, mime and bytes are required", null)
            return
        }
        if (method == "open") {
            val location = call.argument<String>("location")
            val mime = call.argument<String>("mime")
            var opened = false
            // With a missing `location` or `mime`, no activity is started and the caller gets
            // `false`.
            if (location != null && mime != null) {
                try {
                    // The read-permission flag lets the receiving app open the URI.
                    // `ActivityNotFoundException`, raised when no app can handle the type, is
                    // swallowed and leaves `opened` false.
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(location), mime)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    )
                    opened = true
                } catch (e: ActivityNotFoundException) {
                }
            }
            // Reports only whether an activity was started, never an error.
            result.success(opened)
            return
        }
        result.notImplemented()
    }

    override fun onSuccess(value: Any?) {
        (delegate as SuccessCallback).invoke(value)
    }

    override fun resolve(uri: Uri): ByteArray {
        // Resolves the URI against the delegate byte array by way of the data source helper.
        return ByteArrayDataSource.b(delegate as ByteArray, uri)
    }

    @Suppress("UNCHECKED_CAST")
    override fun run(view: View): Boolean {
        // The delegate array of classes and the visited view go to the helper, whose boolean
        // result is returned.
        return ViewUtils.a(delegate as Array<Class<*>>, view)
    }

    override fun timeUsToTargetTime(timeUs: Long): Long {
        // The binary-search seeker works in FLAC sample numbers, so each time in microseconds is
        // converted to its sample number.
        return (delegate as FlacStreamMetadata).getSampleNumber(timeUs)
    }
}
