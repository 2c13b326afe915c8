package com.elnoro.phoenix.ema.standin

import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.BindException
import java.net.InetAddress
import java.security.KeyStore
import java.security.Security
import java.util.Collections
import java.util.logging.Level
import java.util.logging.Logger
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/**
 * Stand-in for every server the app calls (its own APIs and the outside hosts it names): okhttp's
 * MockWebServer on port 443 (HTTPS, with a certificate made at start for each host of
 * stubs/server/hosts) and on port 80, both on one loopback address, answering through [Routes] and
 * the data files under stubs/server/data/<host>/<path>.
 *
 * The JVM finds it by name through the hosts file that -Djdk.net.hosts.file names (surefire's
 * argLine): at start the template stubs/server/hosts is written there with the address bound,
 * 127.0.0.1 unless another run holds its ports (then 127.0.0.2, ...). The JVM trusts its
 * certificate through javax.net.ssl.trustStore, set here before any client is built.
 * One per JVM: [StandInServer] reaches this object through the system class loader.
 */
object Server {
    private const val STORE_PASSWORD = "stand-in"
    private val template = File(System.getProperty("standin.hosts", "stubs/server/hosts"))
    private lateinit var certificates: HandshakeCertificates
    private var address: InetAddress? = null
    private var servers: List<MockWebServer> = emptyList()
    private val received: MutableList<String> = Collections.synchronizedList(mutableListOf())
    // one log line per request is noise: received() has them
    private val log = Logger.getLogger(MockWebServer::class.java.name).apply { level = Level.WARNING }

    @JvmStatic @Synchronized
    fun start() {
        if (!::certificates.isInitialized) makeCertificates()
        up()
    }

    private fun up() {
        if (servers.isNotEmpty()) return
        val candidates = address?.let { listOf(it) }
            ?: (1..32).map { InetAddress.getByAddress(byteArrayOf(127, 0, 0, it.toByte())) }
        for (at in candidates) {
            val bound = mutableListOf<MockWebServer>()
            try {
                for (port in listOf(443, 80)) bound += MockWebServer().apply {
                    if (port == 443) useHttps(certificates.sslSocketFactory(), false)
                    setProtocols(listOf(Protocol.HTTP_1_1))
                    setDispatcher(Dispatch)
                    start(at, port)
                }
            } catch (e: BindException) {
                bound.forEach { it.shutdown() } // the one whose bind failed holds nothing (and can't be shut down)
                continue
            }
            servers = bound
            if (address == null) hostsFile().writeText(template.readText().replace("127.0.0.1", at.hostAddress))
            address = at
            return
        }
        error("stand-in server: could not bind ports 443 and 80 on 127.0.0.1-32 (root needed; other runs hold them?)")
    }

    /** Closes both ports, as a server that is down: connections are refused until [start]. */
    @JvmStatic @Synchronized
    fun down() {
        servers.forEach { it.shutdown() }
        servers = emptyList()
    }

    @JvmStatic
    fun received(): List<String> = synchronized(received) { received.toList() }

    @JvmStatic
    fun consentLog(): List<String> = Accounts.consentLog()

    @JvmStatic
    fun entitle(email: String) = Accounts.entitle(email)

    @JvmStatic
    fun acceptPurchase(token: String) = Accounts.acceptPurchase(token)

    @JvmStatic
    fun reset() {
        received.clear()
        Accounts.reset()
    }

    private fun hostsFile() = File(System.getProperty("jdk.net.hosts.file")
        ?: error("stand-in server: run the JVM with -Djdk.net.hosts.file=… (pom.xml, surefire argLine)"))
        .also { it.parentFile.mkdirs() }

    // One CA, one server certificate naming every host of the template; the trust store holds the CA.
    private fun makeCertificates() {
        val hosts = template.readLines().map { it.substringBefore('#').trim() }.filter { it.isNotEmpty() }
            .flatMap { it.split(Regex("\\s+")).drop(1) }
        val ca = HeldCertificate.Builder().certificateAuthority(0).commonName("Stand-in CA").build()
        val held = HeldCertificate.Builder().commonName(hosts.first())
            .apply { hosts.forEach { addSubjectAlternativeName(it) } }.signedBy(ca).build()
        certificates = HandshakeCertificates.Builder().heldCertificate(held, ca.certificate()).build()
        warmUp(certificates.sslContext())
        val store = File(hostsFile().parentFile, "truststore.p12")
        store.outputStream().use { out ->
            KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stand-in-ca", ca.certificate()) }
                .store(out, STORE_PASSWORD.toCharArray())
        }
        System.setProperty("javax.net.ssl.trustStore", store.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val client = HandshakeCertificates.Builder().addTrustedCertificate(ca.certificate()).build()
        SSLContext.setDefault(client.sslContext())
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory())
    }

    // The JDK's TLS reads its EC groups once, from the first provider that has them; Robolectric puts
    // Conscrypt first, whose EC parameters reject some of them: read them before, or with it set aside.
    private fun warmUp(context: SSLContext) {
        val conscrypt = Security.getProviders().first().takeIf { it.name == "Conscrypt" }
        conscrypt?.let { Security.removeProvider(it.name) }
        context.createSSLEngine()
        conscrypt?.let { Security.insertProviderAt(it, 1) }
    }

    private object Dispatch : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val scheme = if (request.handshake != null) "https" else "http"
            val url = HttpUrl.get("$scheme://${request.getHeader("Host")}${request.path}")
            val call = Call(request.method, url, request.headers, request.body.readUtf8())
            received += "${call.method} $url ${call.body}".trim()
            // A request that matches no route and no data file gets a 404 with a JSON error body
            // here, whatever the real host would have answered.
            return Routes.answer(call) ?: Data.serve(call) ?: Data.reply(404, mapOf("error" to "not found"))
        }
    }
}
