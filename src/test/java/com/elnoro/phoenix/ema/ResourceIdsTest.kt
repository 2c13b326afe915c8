/*
 * Each id pinned in public.xml is checked three ways: the hex value in the file, the ResourceIds
 * constant of the same name and the generated R.id field must all be equal.
 */
package com.elnoro.phoenix.ema

import com.miamiherald.droid.dolphinsfball.R
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class ResourceIdsTest {

    @Test
    fun pinnedViewIdsKeepTheNumbersOfResourceIds() {
        val pinned = Regex("""<public type="id" name="(\w+)" id="0x(\w+)"""")
            .findAll(File("src/main/res/values/public.xml").readText()).toList()
        // With no matches the loop would check nothing and pass.
        assert(pinned.isNotEmpty())
        pinned.forEach { match ->
            val name = match.groupValues[1]
            val expected = ResourceIds::class.java.getField(name).getInt(null)
            // The hex text goes through Long and then Int, so any 32-bit value, top bit included,
            // converts without overflow.
            assertEquals(name, expected, match.groupValues[2].toLong(16).toInt())
            assertEquals(name, expected, R.id::class.java.getField(name).getInt(null))
        }
    }
}
