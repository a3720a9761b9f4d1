// Stand-in for the tag helper of datatransport's Logging, private in the library: gives the tag for a name.
package com.google.crypto.tink.shaded.protobuf

object LogTags {
    fun getTag(name: String) = name
}
