// Stand-in for media3's ByteArrayDataSource: the members DelegatingCallback calls.
package androidx.media3.datasource

import android.net.Uri

class ByteArrayDataSource {
    fun interface UriResolver {
        fun resolve(uri: Uri): ByteArray
    }

    companion object {
        fun b(data: ByteArray, uri: Uri) = data
    }
}
