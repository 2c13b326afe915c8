package com.elnoro.phoenix.ema.standin

import org.junit.runner.Description
import org.junit.runner.notification.RunListener
import java.lang.reflect.InvocationTargetException

/**
 * The tests' and the start command's handle on the stand-in server ([Server]). Each call goes to the
 * copy of [Server] that the system class loader holds, so the Robolectric sandboxes (each with its own
 * class loader) share one server per JVM.
 */
object StandInServer {
    private val server by lazy { Class.forName("com.elnoro.phoenix.ema.standin.Server", true, ClassLoader.getSystemClassLoader()) }

    private fun call(name: String, vararg args: String): Any? = try {
        server.getMethod(name, *Array(args.size) { String::class.java }).invoke(null, *args)
    } catch (e: InvocationTargetException) {
        throw e.targetException
    }

    /** Starts the server (once per JVM), or brings it back up after [down]; calling it again is harmless. */
    fun start() { call("start") }

    /** Closes its ports: connections are refused, as with a server that is down, until [start]. */
    fun down() { call("down") }

    /** Every request received so far, as "METHOD url body". */
    @Suppress("UNCHECKED_CAST")
    fun received() = call("received") as List<String>

    /** The bodies posted to the consent log (https://consent-api.example/request/v1/). */
    @Suppress("UNCHECKED_CAST")
    fun consentLog() = call("consentLog") as List<String>

    /** Gives the user of data/accounts.json an active digital entitlement (30 days). */
    fun entitle(email: String) { call("entitle", email) }

    /** Makes the native-billing link accept this Play purchase token. */
    fun acceptPurchase(token: String) { call("acceptPurchase", token) }

    /** Forgets sessions, meter counts, entitlements, purchases, received requests and the consent log. */
    fun reset() { call("reset") }
}

/** surefire's listener (pom.xml): starts the stand-in before the first test, so before any app client is built. */
class StandInListener : RunListener() {
    override fun testRunStarted(description: Description?) = StandInServer.start()
}
