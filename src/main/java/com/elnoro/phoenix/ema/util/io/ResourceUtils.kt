/*
 * Opens a resource stream looked up by name and type, and wraps any failure in a Try instead of
 * throwing.
 */
package com.elnoro.phoenix.ema.util.io

import android.content.Context
import arrow.core.Try
import java.io.InputStream

object ResourceUtils {
    enum class DefType(val type: String) {
        DRAWABLE("drawable"), LAYOUT("layout"), MENU("menu"), MIPMAP("mipmap"), RAW("raw")
    }

    fun openRawResource2(context: Context, fileName: String, defType: DefType): Try<InputStream> {
        return Try {
            val resources = context.resources
            // An unknown name yields identifier 0, so openRawResource throws and the Try becomes a
            // failure.
            resources.openRawResource(
                    resources.getIdentifier(
                            fileName, defType.type, context.packageName))
        }
    }
}
