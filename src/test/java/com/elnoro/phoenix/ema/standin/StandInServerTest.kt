package com.elnoro.phoenix.ema.standin

import android.app.Application
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

// Plain Application: this checks the JVM's name resolution and trust only, not the app's start.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StandInServerTest {

    @Before
    fun setUp() = StandInServer.start()

    @Test
    fun appClientReachesTheStandInOverHttpsByTheAppsHostName() {
        // as RetrofitBuilder.retrofitClient builds it (default trust), keeping OkHttp's hostname check
        val client = OkHttpClient.Builder().connectTimeout(25, TimeUnit.SECONDS).build()
        val request = Request.Builder().url("https://api.news-host.example/mobile-api/v1/config/w/2.0/dolphinsfootball-android").build()
        client.newCall(request).execute().use { response ->
            assertEquals(200, response.code())
            assertTrue(response.body()!!.string().contains("\"sections_info\""))
        }
    }
}
