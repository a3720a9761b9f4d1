// Stand-in for androidx.core's InputConnectionCompat and InputContentInfoCompat: the members DelegatingCallback calls.
package androidx.core.view.inputmethod

import android.content.ClipData
import android.content.ClipDescription
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View

class InputContentInfoCompat(val contentUri: Uri, val description: ClipDescription, val linkUri: Uri?)

object InputConnectionCompat {
    fun interface OnCommitContentListener {
        fun onCommitContent(contentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean
    }

    /**
     * Flags are ignored here, whereas androidx requests read permission when the grant flag is
     * set.
     */
    fun a(view: View, info: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        val clip = ClipData(info.description, ClipData.Item(info.contentUri))
        val payload = ContentInfo.Builder(clip, ContentInfo.SOURCE_INPUT_METHOD).setLinkUri(info.linkUri).setExtras(opts).build()
        return view.performReceiveContent(payload) == null
    }
}
