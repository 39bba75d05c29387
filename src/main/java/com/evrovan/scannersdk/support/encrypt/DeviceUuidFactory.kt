/*
 * Reads the device UUID from private shared preferences when constructed. Only when none is stored
 * does it derive one and write it back, so later instances read the same value.
 */
package com.evrovan.scannersdk.support.encrypt

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * A UUID for this device, made from its Android ID and kept in preferences so it stays the same.
 */
class DeviceUuidFactory(context: Context) {
    val deviceUuid: UUID

    init {
        val prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val stored = prefs.getString(PREFS_DEVICE_ID, null)
        if (stored != null) {
            // UUID.fromString throws IllegalArgumentException if the stored text is not a UUID.
            deviceUuid = UUID.fromString(stored)
        } else {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // A null or empty Android ID gives a random UUID. Any other ID gives a name-based UUID
            // built from an MD5 digest, so the same ID always maps to the same UUID.
            deviceUuid = if (androidId.isNullOrEmpty()) UUID.randomUUID()
                else UUID.nameUUIDFromBytes(androidId.toByteArray(Charsets.UTF_8))
            // apply writes in the background; the field is already set, so this instance doesn't
            // wait for the write.
            prefs.edit().putString(PREFS_DEVICE_ID, deviceUuid.toString()).apply()
        }
    }

    companion object {
        private const val PREFS_FILE = "device_id.xml"
        private const val PREFS_DEVICE_ID = "device_id"
    }
}
