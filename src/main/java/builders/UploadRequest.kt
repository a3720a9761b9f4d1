/*
 * One upload: its target URL, the body to encode and an optional API key.
 */
package builders

import java.net.URL

class UploadRequest(val url: URL, val body: Any, val apiKey: String?)
