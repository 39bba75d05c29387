package com.evrovan.scannersdk.support.utils

import android.content.Context

/**
 * Looks up the app's string resources by name, so SDK code needs no R class of its own.
 */
object ResourceUtils {
    /**
     * The string named name, or defaultValue ("" unless given) when there is none.
     */
    fun getString(context: Context, name: String, defaultValue: String = ""): String {
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) defaultValue else context.getString(id)
    }
}
