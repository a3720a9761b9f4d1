/*
 * Holds a read timeout and a Firebase JSON data encoder for uploads.
 */
package backend

import com.google.firebase.encoders.DataEncoder
import com.google.firebase.encoders.json.JsonDataEncoderBuilder

class UploadBackend(val readTimeout: Int) {
    val encoder: DataEncoder = JsonDataEncoderBuilder().build()
}
