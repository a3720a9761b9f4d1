/*
 * Saves a byte array as a new MediaStore Downloads entry under the given name and MIME type, then
 * reports the entry's URI or a save_failed error through a Flutter result. Both replies are posted
 * to the handler, so the result is answered on the handler's thread wherever invoke runs.
 */
package downloads

import android.app.Activity
import android.content.ContentValues
import android.os.Handler
import android.provider.MediaStore

import io.flutter.plugin.common.MethodChannel

class SaveToDownloadsTask(
    private val activity: Activity,
    private val name: String,
    private val mime: String,
    private val bytes: ByteArray,
    private val handler: Handler,
    private val result: MethodChannel.Result,
) : () -> Unit {
    override fun invoke() {
        try {
            val values = ContentValues()
            values.put(MediaStore.Downloads.DISPLAY_NAME, name)
            values.put(MediaStore.Downloads.MIME_TYPE, mime)
            val resolver = activity.contentResolver
            // A null from insert or openOutputStream throws here and ends up as the save_failed
            // error.
            val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)!!
            resolver.openOutputStream(uri)!!.use { it.write(bytes) }
            handler.post { result.success(uri.toString()) }
        } catch (e: Exception) {
            handler.post { result.error("save_failed", e.message, null) }
        }
    }
}
