/*
 * Starts a local JDK HTTP server on a free port and sends uploads through a DelegatingCallback
 * over UploadBackend. It checks the request that is built and how replies and failures map to
 * SendResponse. Each test sets answer before it sends, and the server stops after each test.
 */
package backend

import androidx.core.view.inputmethod.DelegatingCallback

import builders.UploadRequest

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    /**
     * Port 0 lets the system pick a free port, and url reads back the port that was bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private var answer: (HttpExchange) -> Unit = {}
    private val url = URL("http://127.0.0.1:${server.address.port}/upload")

    init {
        // The handler reads answer when each request arrives, so a test can replace it after the
        // server has started.
        server.createContext("/") { answer(it) }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun send(body: Any, apiKey: String? = null, to: URL = url) =
        DelegatingCallback(UploadBackend(5000), 0).apply(UploadRequest(to, body, apiKey))

    @Test
    fun postsGzippedJsonAndReadsTheWait() {
        // The handler runs on a server thread, so a concurrent list is used.
        val received = CopyOnWriteArrayList<List<String?>>()
        answer = { exchange ->
            val headers = exchange.requestHeaders
            val body = GZIPInputStream(exchange.requestBody).reader().readText()
            received.add(listOf(exchange.requestMethod, body) + listOf("Content-Encoding", "Content-Type", "Accept-Encoding", "X-Goog-Api-Key").map { headers.getFirst(it) })
            exchange.responseHeaders.add("Content-Encoding", "gzip")
            exchange.sendResponseHeaders(200, 0)
            GZIPOutputStream(exchange.responseBody).use { it.write("{\"nextRequestWaitMillis\": 3600}".toByteArray()) }
        }
        assertEquals(SendResponse(200, null, 3600), send(mapOf("events" to listOf(1, 2)), "key"))
        assertEquals(SendResponse(200, null, 3600), send(mapOf("events" to listOf(3))))
        // The body arrives as gzipped compact JSON, gzip is both sent and accepted, and the key
        // header is present only when a key is given.
        assertEquals(listOf("POST", "{\"events\":[1,2]}", "gzip", "application/json", "gzip", "key"), received[0])
        assertEquals(listOf("POST", "{\"events\":[3]}", "gzip", "application/json", "gzip", null), received[1])
    }

    @Test
    fun mapsTheAnswerAndFailuresToSend() {
        var status = 200
        answer = { exchange ->
            exchange.responseHeaders.add("Location", "http://127.0.0.1/moved")
            exchange.sendResponseHeaders(status, 0)
            exchange.responseBody.use { it.write("{\"nextRequestWaitMillis\": \"42\"}".toByteArray()) }
        }
        // The wait is accepted as a numeric string, and Location is ignored on a 200.
        assertEquals(SendResponse(200, null, 42), send(mapOf<String, Any>()))
        status = 302
        // A 302 yields the Location URL as the redirect and a wait of 0.
        assertEquals(SendResponse(302, URL("http://127.0.0.1/moved"), 0), send(mapOf<String, Any>()))
        status = 503
        // A 503 gives no redirect and a wait of 0, even though the body carries a wait.
        assertEquals(SendResponse(503, null, 0), send(mapOf<String, Any>()))
        // Binding port 0 and then closing the socket leaves a port with no listener, so the
        // connection fails, which shows up as 500.
        val closed = URL("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/upload")
        assertEquals(SendResponse(500, null, 0), send(mapOf<String, Any>(), to = closed))
        // A bare Any body, unlike a map, gives 400 with no redirect or wait.
        assertEquals(SendResponse(400, null, 0), send(Any()))
    }
}
