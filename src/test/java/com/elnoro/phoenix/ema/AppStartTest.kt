/*
 * The test reads the global Koin context as it stands when its body runs and stops that context
 * afterwards. Each root-scope definition is resolved through Koin the way the app would ask for
 * it, with the same parameter every time.
 */
package com.elnoro.phoenix.ema

import android.view.GestureDetector
import androidx.lifecycle.ViewModel
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner

/**
 * The manifest's application starts, and every definition of its Koin modules, the view models
 * aside, resolves to an instance.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * A second start on a running global Koin context fails, so stopping it here lets the next
     * test's application start Koin again.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun appStartsAndResolvesItsDefinitions() {
        val koin = KoinContextHandler.get()
        // The !! fails the test outright if Koin has no root scope definition.
        val definitions = koin._scopeRegistry._rootScopeDefinition!!.definitions
            .filterNot { ViewModel::class.java.isAssignableFrom(it.primaryType.java) }
        // Makes sure a module list that is empty or only partly loaded cannot pass the loop below
        // with nothing to check.
        assertTrue(definitions.size > 30)
        definitions.forEach { definition ->
            val instance = koin.get<Any>(definition.primaryType, definition.qualifier) {
                // Every definition receives this listener as its parameter, so definitions that
                // need a SimpleOnGestureListener can be built too.
                parametersOf(GestureDetector.SimpleOnGestureListener())
            }
            assertNotNull(definition.primaryType.toString(), instance)
        }
    }
}
