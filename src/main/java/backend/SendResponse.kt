/*
 * Outcome of one upload: HTTP status, redirect target and next-request wait.
 */
package backend

import java.net.URL

data class SendResponse(val code: Int, val redirect: URL?, val nextRequestMillis: Long)
