/*
 * Static helpers that read and write typed values in SdkContext's shared preferences; the
 * companion properties of the subclasses are built on them. Each put uses apply, which updates the
 * in-memory values at once and writes to disk asynchronously.
 */
package com.evrovan.scannersdk.core.pref

import android.content.SharedPreferences
import com.evrovan.scannersdk.core.basic.SdkContext

open class BasePreferences {
    companion object {
        /**
         * Throws if SdkContext.appPrefs is still null, so SdkContext must be set up before any
         * getter or setter here is used.
         */
        val appPrefs: SharedPreferences
            get() = SdkContext.appPrefs!!

        @JvmOverloads
        fun getString(resStr: String, defaultValue: String =""): String {
            return appPrefs.getString(resStr, defaultValue)!!
        }

        @JvmOverloads
        fun getBoolean(resStr: String, defaultValue: Boolean = false): Boolean {
            return appPrefs.getBoolean(resStr, defaultValue)
        }

        @JvmOverloads
        fun getInt(resStr: String, defaultValue: Int = 0): Int {
            return appPrefs.getInt(resStr, defaultValue)
        }

        @JvmOverloads
        fun getLong(resStr: String, defaultValue: Long = 0L): Long {
            return appPrefs.getLong(resStr, defaultValue)
        }

        /**
         * The value is nullable, but a null value throws at the !! before any edit is opened;
         * putInt behaves the same way.
         */
        fun putLong(resStr: String, value: Long?) {
            appPrefs.edit().putLong(resStr, value!!).apply()
        }

        fun putString(resStr: String, value: String) {
            appPrefs.edit().putString(resStr, value).apply()
        }

        fun putBoolean(resStr: String, value: Boolean) {
            appPrefs.edit().putBoolean(resStr, value).apply()
        }

        fun putInt(resStr: String, value: Int?) {
            appPrefs.edit().putInt(resStr, value!!).apply()
        }
    }
}
