/*
 * Serves the account, metering, social sign-in, Twitter OAuth, e-edition and consent calls from
 * the users in accounts.json and from in-memory state, which reset rebuilds. Routes.answer runs
 * each route under a lock on this object. A test's own calls (entitle, acceptPurchase) add the
 * entitlements and purchase tokens that nothing else grants. The e-edition tokens are signed with
 * a random key made once per process, so a token from another run never validates.
 */
package com.elnoro.phoenix.ema.standin

import okhttp3.mockwebserver.MockResponse
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The account side of the stand-in: the MPP account API (sign-in, account, entitlements, subscriptions,
 * password reset, native-billing link), metering, social sign-in (Melville), Twitter OAuth 1.0a, the
 * e-edition token and reader, and the consent log. Users and the meter limit come from
 * data/accounts.json; sessions, meter counts and the rest live in memory until [reset]. No user holds an
 * entitlement and no purchase token is valid until a test's own call ([entitle], [acceptPurchase]).
 */
object Accounts {
    private const val MPP = "mpp.newsroom.example"
    private const val ACCOUNT = "/api/v1/account/"
    private const val MELVILLE = "melville.newsroom.example"
    private const val TWITTER = "api.twitter.com"
    private val secret = SecretKeySpec(UUID.randomUUID().toString().toByteArray(), "HmacSHA256")

    class User(val email: String, val password: String?, val id: Long, val ref: String, val first: String, val last: String,
               val social: Map<String, String>) {
        val entitlements = mutableListOf<Map<String, String>>()
        fun entitled() = entitlements.any { it.getValue("endDate") > stamp(0) }
    }

    private val users = mutableListOf<User>()
    private val sessions = mutableMapOf<String, User>()
    private val meters = mutableMapOf<String, MutableSet<String>>()
    private val purchases = mutableSetOf<String>()
    private val twitterCallbacks = mutableMapOf<String, String>()
    private val twitterVerifiers = mutableMapOf<String, Pair<String, User>>()
    private val twitterAccess = mutableMapOf<String, User>()
    private val consent = mutableListOf<String>()
    private var meterLimit = 0

    init { reset() }

    val routes = listOf(
        Route("POST", MPP, "${ACCOUNT}authenticate/") { call, _ -> mpp(call) { authenticate(call.json()) } },
        Route("POST", MPP, "${ACCOUNT}forgotten-password") { call, _ ->
            mpp(call) { if (user(call.json()["emailAddress"]) != null) MockResponse().setResponseCode(204) else fail(404, "account not found") }
        },
        Route("GET", MPP, "$ACCOUNT([^/]+)/entitlements/") { call, (ref) ->
            signedIn(call, ref) { if (it.entitlements.isEmpty()) MockResponse().setResponseCode(204) else Data.reply(200, mapOf("entitlements" to it.entitlements)) }
        },
        Route("GET", MPP, "$ACCOUNT([^/]+)/subscriptions/") { call, (ref) -> signedIn(call, ref, ::subscriptions) },
        Route("POST", MPP, "$ACCOUNT([^/]+)/subscriptions/native-billing/google") { call, (ref) ->
            signedIn(call, ref) { user ->
                if (call.json()["token"] in purchases) Data.reply(200, mapOf("sessionToken" to session(user.apply { entitlements += entitlement() })))
                else fail(400, "purchase not verified")
            }
        },
        Route("GET", MPP, "$ACCOUNT([^/]+)") { call, (ref) -> signedIn(call, ref) { account(it, ref, call.headers["x-sessionId"]!!) } },
        Route("POST", MPP, "/api/v1/metering/custom") { call, _ -> meter(call.json()) },
        Route("POST", MELVILLE, "/social/") { call, _ -> social(call.json()) },
        Route("POST", MELVILLE, "/eedition/token/?") { call, _ -> jwt(sessions[call.json()["MPPSessionId"]]) },
        Route("GET", "eedition.newsroom.example", "/reader") { call, _ ->
            if (valid(call.url.queryParameter("token"))) Data.text(200, "<html><body><h1>Today's edition</h1></body></html>", "text/html")
            else Data.text(401, "<html><body>Sign in to read the edition</body></html>", "text/html")
        },
        Route("POST", TWITTER, "/oauth/request_token") { call, _ -> requestToken(oauth(call)) },
        Route("GET", TWITTER, "/oauth/authenticate") { call, _ -> authorize(call.url.queryParameter("oauth_token")) },
        Route("POST", TWITTER, "/oauth/access_token") { call, _ -> accessToken(oauth(call)["oauth_token"], call.url.queryParameter("oauth_verifier")) },
        Route("POST", "consent-api.example", "/request/v1/") { call, _ -> consent += call.body; Data.reply(200, emptyMap<String, Any>()) }
    )

    @Synchronized
    fun reset() {
        @Suppress("UNCHECKED_CAST")
        val data = Data.read("accounts.json") as Map<String, Any?>
        meterLimit = (data.getValue("meter_limit") as Long).toInt()
        users.clear()
        @Suppress("UNCHECKED_CAST")
        (data.getValue("users") as List<Map<String, Any?>>).mapTo(users) { u ->
            User(u["email"] as String, u["password"] as String?, u["accountId"] as Long, u["accountReference"] as String,
                u["firstName"] as String, u["lastName"] as String,
                listOf("google", "facebook", "twitter").filter { u[it] != null }.associateWith { u[it] as String })
        }
        listOf(sessions, meters, twitterCallbacks, twitterVerifiers, twitterAccess).forEach { it.clear() }
        purchases.clear()
        consent.clear()
    }

    /** A test's own call: gives the user a digital entitlement for 30 days. */
    @Synchronized
    fun entitle(email: String) {
        (user(email) ?: error("no stand-in user $email")).entitlements += entitlement()
    }

    /** A test's own call: the native-billing link accepts this Play purchase token. */
    @Synchronized
    fun acceptPurchase(token: String) {
        purchases += token
    }

    @Synchronized
    fun consentLog(): List<String> = consent.toList()

    private fun user(email: Any?) = users.firstOrNull { it.email.equals(email as? String, ignoreCase = true) }

    private fun session(user: User) = UUID.randomUUID().toString().also { sessions[it] = user }

    private fun stamp(days: Int): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date(System.currentTimeMillis() + days * 86_400_000L))

    private fun entitlement() = mapOf("name" to "Digital Access", "identifier" to "digital", "startDate" to stamp(0), "endDate" to stamp(30))

    private fun fail(code: Int, reason: String) = Data.reply(code, mapOf("result" to mapOf("status" to "error", "reason" to reason)))

    private fun config(block: String): Map<*, *> =
        ((Data.read(Routes.CONFIG) as Map<*, *>)["subscriptions"] as Map<*, *>)[block] as Map<*, *>

    // Every MPP account call carries the token id of the config
    private fun mpp(call: Call, answer: () -> MockResponse) =
        if (call.headers["x-tokenId"] == config("mpp_api_config")["token_id"]) answer() else fail(401, "unknown token id")

    // ... and, past sign-in, a session of the account named in the path (its reference or its id)
    private fun signedIn(call: Call, ref: String, answer: (User) -> MockResponse) = mpp(call) {
        sessions[call.headers["x-sessionId"]]?.takeIf { it.ref == ref || it.id.toString() == ref }?.let(answer)
            ?: fail(401, "no session for this account")
    }

    private fun authenticate(body: Map<String, Any?>): MockResponse {
        val user = user(body["email"])?.takeIf { it.password != null && it.password == body["password"] }
            ?: return fail(400, "invalid email or password")
        return Data.reply(200, mapOf("resourceReference" to user.ref, "sessionToken" to session(user)))
    }

    // By reference: the account as now served; by numeric id: the older shape, nested under "account"
    private fun account(user: User, ref: String, session: String): MockResponse {
        val fields = mapOf("accountId" to user.id, "addresses" to emptyList<Any>(), "clientUserId" to "client-${user.id}",
            "dateOfBirth" to "", "email" to user.email, "firstName" to user.first, "gender" to "", "lastName" to user.last,
            "salutation" to "", "status" to "Active")
        return if (ref == user.id.toString()) Data.reply(200, mapOf("account" to fields + ("resourceReference" to user.ref), "sessionToken" to session))
        else Data.reply(200, fields + mapOf("accountReference" to user.ref, "verified" to true, "customParameters" to emptyMap<String, Any>(),
            "sessionToken" to session, "marketingAllowed" to false))
    }

    private fun subscriptions(user: User): MockResponse =
        if (user.entitlements.isEmpty()) MockResponse().setResponseCode(204)
        else Data.reply(200, mapOf("subscriptions" to user.entitlements.map {
            mapOf("accountSubscriptionInfo" to mapOf("expiryDate" to it["endDate"], "paymentMethod" to "google",
                "recurringPaymentInfo" to mapOf("statusInfo" to mapOf("statusId" to 2, "statusDescription" to "Active"), "nextPaymentDate" to it["endDate"])),
                "defaultSubscriptionInfo" to mapOf("subscriptionId" to it["identifier"], "subscriptionStatus" to "Active", "subscriptionTitle" to it["name"]))
        }))

    // Counts the distinct stories each visitor (signed-in account, else device) opens; past the limit: stop.
    private fun meter(body: Map<String, Any?>): MockResponse {
        val cookie = (body["Cookie"] as? String).orEmpty().split(';').associate { it.substringBefore('=').trim() to it.substringAfter('=', "") }
        val user = cookie["MPPSessionId"]?.let { id -> sessions[id] ?: users.firstOrNull { it.ref == id } }
        val seen = meters.getOrPut(user?.let { "account ${it.id}" } ?: "device ${cookie["AccessToken"]}") { mutableSetOf() }
        val story = body["REQUEST_URI"] as? String ?: ""
        val location = when {
            user?.entitled() == true -> null
            body.any { (tag, value) -> value == "1" && tag.contains("matclosd") } -> "type=subscriberOnly"
            story in seen || seen.size < meterLimit -> null.also { seen += story }
            else -> "type=stop;count=$meterLimit"
        }
        return Data.reply(200, mapOf("AllowAccess" to (location == null), "StatusCode" to 200, "Location" to location,
            "MeterCounts" to mapOf("MobileMeter$meterLimit" to seen.size.toString())))
    }

    // Melville: signs in the account linked to the provider's token; create_account makes one for a new token.
    private fun social(body: Map<String, Any?>): MockResponse {
        val provider = body["provider"] as? String ?: ""
        val token = (if (provider == "google") body["id-token"] else body["access-token"]) as? String ?: ""
        var user = if (provider == "twitter") twitterAccess[token] else users.firstOrNull { token.isNotEmpty() && it.social[provider] == token }
        if (user == null && body["action"] == "create_account" && token.isNotEmpty() && provider in listOf("google", "facebook")) {
            val id = 2000L + users.size
            user = User("$provider-$id@newsroom.example", null, id, "ref-$id", provider.replaceFirstChar { it.uppercase() }, "Reader",
                mapOf(provider to token)).also { users += it }
        }
        user ?: return Data.reply(200, mapOf("status" to "accountNotFound", "message" to "no account for this $provider sign-in"))
        val mppUser = Data.write(mapOf("firstName" to user.first, "lastName" to user.last, "emailAddress" to user.email))
        return Data.reply(200, mapOf("status" to "success", "message" to "",
            "data" to mapOf("sessions" to mapOf("MPPSessionId" to session(user), "MPPAccountId" to user.id, "MPPUser" to mppUser))))
    }

    // E-edition token: a signed JWT whose "session" claim (seconds) ends its validity a day later.
    private fun jwt(user: User?): MockResponse {
        user ?: return fail(401, "unknown session")
        if (!user.entitled()) return fail(404, "no e-edition entitlement")
        val unsigned = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." +
            base64(Data.write(mapOf("sub" to user.ref, "session" to System.currentTimeMillis() / 1000 + 86_400)))
        return Data.reply(200, mapOf("jwt" to "$unsigned.${sign(unsigned)}"))
    }

    private fun valid(jwt: String?): Boolean {
        val parts = jwt.orEmpty().split('.')
        if (parts.size != 3 || sign(parts[0] + "." + parts[1]) != parts[2]) return false
        val claims = Data.parse(String(Base64.getUrlDecoder().decode(parts[1]))) as Map<*, *>
        return (claims["session"] as? Long ?: 0) > System.currentTimeMillis() / 1000
    }

    private fun base64(text: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray())

    private fun sign(text: String) = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(Mac.getInstance("HmacSHA256").apply { init(secret) }.doFinal(text.toByteArray()))

    // Twitter OAuth 1.0a: the Authorization header's oauth_* parameters
    private fun oauth(call: Call): Map<String, String> = Regex("(\\w+)=\"([^\"]*)\"")
        .findAll(call.headers["Authorization"].orEmpty()).associate { it.groupValues[1] to URLDecoder.decode(it.groupValues[2], "UTF-8") }

    private fun form(vararg pairs: Pair<String, Any>) = Data.text(200, pairs.joinToString("&") { "${it.first}=${it.second}" })

    private fun requestToken(oauth: Map<String, String>): MockResponse {
        // Only the consumer key is checked here. The oauth_signature, timestamp and nonce are
        // never verified, whereas Twitter rejects a request whose signature does not match.
        if (oauth["oauth_consumer_key"] != config("melville_twitter_config")["consumer_key"]) return Data.text(401, "unknown consumer key")
        val token = UUID.randomUUID().toString()
        twitterCallbacks[token] = oauth["oauth_callback"] ?: config("melville_twitter_config")["callback"] as String
        return form("oauth_token" to token, "oauth_token_secret" to UUID.randomUUID(), "oauth_callback_confirmed" to true)
    }

    // The sign-in page: one link per Twitter identity of the user list, each back to the callback with a verifier.
    private fun authorize(token: String?): MockResponse {
        val callback = twitterCallbacks[token] ?: return Data.text(401, "unknown request token")
        // Twitter shows a sign-in form at this step. Here the page instead lists one ready link
        // per user that has a Twitter handle, and each link carries a fresh verifier bound to this
        // request token. A test picks an identity by following a link.
        val links = users.filter { "twitter" in it.social }.joinToString("\n") { user ->
            val verifier = UUID.randomUUID().toString().also { twitterVerifiers[it] = token!! to user }
            "<a href=\"$callback?oauth_token=$token&oauth_verifier=$verifier\">@${user.social["twitter"]}</a>"
        }
        return Data.text(200, "<html><body>$links</body></html>", "text/html")
    }

    private fun accessToken(token: String?, verifier: String?): MockResponse {
        val user = twitterVerifiers[verifier]?.takeIf { it.first == token }?.second ?: return Data.text(401, "invalid verifier")
        twitterVerifiers.remove(verifier)
        twitterCallbacks.remove(token)
        val access = UUID.randomUUID().toString().also { twitterAccess[it] = user }
        // The token secret returned here is a fresh UUID that is never stored. The access token
        // itself never expires and is only dropped by reset.
        return form("oauth_token" to access, "oauth_token_secret" to UUID.randomUUID(), "user_id" to user.id, "screen_name" to user.social.getValue("twitter"))
    }
}
