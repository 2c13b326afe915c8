package com.elnoro.phoenix.ema.standin

import okhttp3.mockwebserver.MockResponse
import java.net.URLDecoder
import java.util.UUID

/** A coded answer: method, host and a path pattern whose groups are handed to [answer]. */
class Route(
    private val method: String,
    private val host: String,
    path: String,
    val answer: (Call, List<String>) -> MockResponse?
) {
    private val path = Regex(path)

    fun match(call: Call): List<String>? =
        if (call.method == method && call.url.host() == host) path.matchEntire(call.url.encodedPath())?.groupValues?.drop(1)
        else null
}

/**
 * The endpoints whose answer is computed from the request; every other GET is a data file
 * (stubs/server/data/<host>/<path>, see [Data.serve]). A new endpoint is one more [Route] in [all].
 */
object Routes {
    /** The server config, served at the live URL the app builds (version 2.0, RetrofitUtils.clientName). */
    const val CONFIG = "api.news-host.example/mobile-api/v1/config/w/2.0/dolphinsfootball-android"
    private const val PUBLICATIONS = "api.newsroom.example/mobile-api/v1/publications"

    val all: MutableList<Route> = mutableListOf(
        Route("GET", "static.config-host.example", "/mobile_app_configs/android/phoenix/automation/phoenixReaderConfig.json") { _, _ ->
            Data.reply(200, Data.read(CONFIG))
        },
        Route("GET", "api.newsroom.example", "/mobile-api/v1/sections/([^/]+)(?:/contentType/(video|gallery))?/limit/(\\d+)") { _, (id, type, limit) ->
            section(id, type, limit.toInt())
        },
        Route("GET", "graph.facebook.com", "/") { call, _ -> comments(call.url.queryParameter("id")) },
        Route("GET", "scripts.example", "/scripttemplates/.+") { call, _ -> script(call.url.pathSegments().last()) },
        Route("GET", "cdn.cookielaw.org", "/scripttemplates/.+") { call, _ -> script(call.url.pathSegments().last()) },
        Route("GET", "edge.api.brightcove.com", "/playback/v1/accounts/([^/]+)/videos/([^/]+)") { call, (_, id) -> video(call, id) },
        // the internet check (ReactiveNetwork's walled-garden probe): 204 while the server is up
        Route("GET", "clients3.google.com", "/generate_204") { _, _ -> MockResponse().setResponseCode(204) },
        // every ad request: an empty VAST document, i.e. no ad
        Route("GET", "pubads.g.doubleclick.net", "/gampad/ads") { _, _ -> Data.text(200, "<VAST version=\"3.0\"/>", "text/xml") },
        Route("POST", "campaign.newsroom.example", "/registration") { call, _ -> campaign(call, "token", "userKey") },
        Route("POST", "tracking.newsroom.example", "/tracking") { call, _ -> campaign(call, "messageId", "deliveryKey", "event") },
        // the support SDK (Apptentive) opens a conversation: a new one each time; no interactions are served
        Route("POST", "api.apptentive.com", "/conversation") { _, _ ->
            Data.reply(200, mapOf("token" to UUID.randomUUID().toString(), "id" to UUID.randomUUID().toString(),
                "person_id" to UUID.randomUUID().toString()))
        }
    ).apply { addAll(Accounts.routes) }

    fun answer(call: Call): MockResponse? = synchronized(Accounts) {
        all.firstNotNullOfOrNull { route -> route.match(call)?.let { route.answer(call, it) } }
    }

    /** Every story: data/api.newsroom.example/mobile-api/v1/publications/<publication>/content/<id>. */
    @Suppress("UNCHECKED_CAST")
    private fun stories(): List<Map<String, Any?>> = Data.file(PUBLICATIONS).walk()
        .filter { it.isFile && it.parentFile.name == "content" }
        .flatMap { (Data.parse(it.readText()) as Map<String, List<Map<String, Any?>>>).getValue("content") }
        .toList()

    // A section holds the stories whose "home" ends with its id, newest first; a content type keeps only its kind.
    private fun section(id: String, contentType: String, limit: Int): MockResponse {
        val assetType = mapOf("video" to "videoIngest", "gallery" to "gallery")[contentType]
        val items = stories()
            .filter { (it["home"] as? String)?.substringAfterLast('/') == id && (assetType == null || it["asset_type"] == assetType) }
            .sortedByDescending { it["published_date"] as? Long ?: 0L }
            .take(limit)
        return Data.reply(200, mapOf("sections" to listOf(mapOf("section_id" to id, "collection_type" to "list", "items" to items))))
    }

    // Facebook graph: the comment count of a page, from data/graph.facebook.com/comments.json (0 when not listed).
    private fun comments(page: String?): MockResponse {
        page ?: return Data.reply(400, mapOf("error" to mapOf("message" to "id is required")))
        val count = (Data.read("graph.facebook.com/comments.json") as Map<*, *>)[page] ?: 0
        return Data.reply(200, mapOf("id" to page, "share" to mapOf("comment_count" to count, "share_count" to 0)))
    }

    // Consent scripts: any version path under /scripttemplates/ gives the file of that name.
    private fun script(name: String): MockResponse? = Data.file("scripts.example/scripttemplates/$name")
        .takeIf { it.isFile }?.let { Data.text(200, it.readText(), "application/javascript") }

    // Adobe Campaign (the Neolane stand-in's form POSTs): the config's integration key and every named field are needed.
    @Suppress("UNCHECKED_CAST")
    private fun campaign(call: Call, vararg fields: String): MockResponse {
        val form = call.body.split('&').filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        val push = (Data.read(CONFIG) as Map<String, Any?>)["push_notifications"] as Map<String, Map<String, Any?>>
        return when {
            call.url.host() == "campaign.newsroom.example" && form["integrationKey"] != push.getValue("adobe_campaign")["integration_key"] ->
                Data.reply(401, mapOf("error" to "unknown integration key"))
            fields.any { form[it].isNullOrBlank() || form[it] == "null" } -> Data.reply(400, mapOf("error" to "missing field"))
            else -> Data.reply(200, form)
        }
    }

    // Video catalog: needs a policy key; 404 for an id with no data/edge.api.brightcove.com/videos/<id>.json.
    private fun video(call: Call, id: String): MockResponse {
        val file = Data.file("edge.api.brightcove.com/videos/$id.json")
        return when {
            // Any non-blank key passes and the account id in the path is ignored, where Brightcove
            // answers only for a policy key valid for that account.
            call.headers["BCOV-Policy"].isNullOrBlank() -> Data.reply(401, listOf(mapOf("error_code" to "INVALID_POLICY_KEY")))
            !file.isFile -> Data.reply(404, listOf(mapOf("error_code" to "VIDEO_NOT_FOUND")))
            else -> Data.reply(200, Data.parse(file.readText()))
        }
    }
}
