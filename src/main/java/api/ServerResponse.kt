/*
 * Builds a ServerResponse from an upload reply's JSON body, keeping only the wait before the next
 * request.
 */
package api

import com.google.gson.JsonParser

import java.io.BufferedReader

class ServerResponse(val nextRequestWaitMillis: Long) {
    companion object {
        /** Reads `{"nextRequestWaitMillis": ...}`, where the value is a number or a numeric string. */
        fun parse(reader: BufferedReader): ServerResponse =
            ServerResponse(JsonParser.parseReader(reader).asJsonObject["nextRequestWaitMillis"].asLong)
    }
}
