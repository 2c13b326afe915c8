package com.elnoro.phoenix.ema.standin

import com.squareup.moshi.Moshi
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.io.File

/** One request as the routes see it: method, full URL (host from the Host header), headers, body text. */
class Call(val method: String, val url: HttpUrl, val headers: Headers, val body: String) {
    @Suppress("UNCHECKED_CAST")
    fun json(): Map<String, Any?> = Data.parse(body) as? Map<String, Any?> ?: emptyMap()
}

/** The stand-in's data files, laid out as stubs/server/data/<host>/<path>, and JSON in and out. */
object Data {
    private val dir = File(System.getProperty("standin.data", "stubs/server/data"))
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val types = mapOf("js" to "application/javascript", "html" to "text/html", "png" to "image/png")

    fun file(path: String) = File(dir, path)

    fun parse(text: String): Any? = if (text.isBlank()) null else whole(json.fromJson(text))

    fun write(body: Any?): String = json.toJson(body)

    fun read(path: String): Any? = parse(file(path).readText())

    fun reply(code: Int, body: Any?): MockResponse = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(json.toJson(body))

    fun text(code: Int, body: String, type: String = "text/plain"): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", type).setBody(body)

    /** A GET of a data file; files without a known extension (.js, .html, .png) are sent as JSON. */
    fun serve(call: Call): MockResponse? {
        val file = file(call.url.host() + "/" + call.url.pathSegments().joinToString("/"))
        if (call.method != "GET" || !file.isFile) return null
        return MockResponse().setHeader("Content-Type", types[file.extension] ?: "application/json")
            .setBody(Buffer().write(file.readBytes()))
    }

    // JSON numbers come in as Double: whole ones go back out as 1001, not 1001.0
    private fun whole(value: Any?): Any? = when (value) {
        is Double -> if (value % 1.0 == 0.0 && Math.abs(value) < 1e15) value.toLong() else value
        is Map<*, *> -> value.mapValues { whole(it.value) }
        is List<*> -> value.map(::whole)
        else -> value
    }
}
