/*
 * Wraps BluetoothDevice bonding and PIN calls. It uses the public API on KitKat and later, and
 * reflection on hidden methods for older versions or where no public method exists. Reflective
 * calls look the method up by name on the device's runtime class and cast the result to Boolean. A
 * missing method or a different return type therefore reaches the caller as an exception, except
 * in cancelBondProcess, which logs and returns false. convertPinToBytes enforces the 1 to 16 byte
 * UTF-8 length used before a PIN is set.
 */
package com.evrovan.scannersdk.core.session.bluetooth.utils

import android.bluetooth.BluetoothDevice
import android.os.Build
import android.util.Log

import cn.nortaro.fms.support.utils.SdkLogUtils

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

object BluetoothUtils {
    /**
     * Same action string as BluetoothDevice.ACTION_PAIRING_REQUEST, usable where that constant
     * does not exist before KitKat.
     */
    var PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST"
    @Throws(
        Exception::class
    )
    /**
     * Returns whether bonding was started, not whether it succeeded; the outcome arrives later as
     * a bond-state broadcast.
     */
    fun createBond(btDevice: BluetoothDevice): Boolean {
        val returnValue: Boolean
        returnValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            btDevice.createBond()
        } else {
            val createBondMethod = btDevice.javaClass.getMethod("createBond")
            createBondMethod.invoke(btDevice) as Boolean
        }
        SdkLogUtils.d("createBond Result:$returnValue")
        return returnValue
    }

    @Throws(
        Exception::class
    )
    /**
     * Always goes through reflection, since BluetoothDevice has no public method for this.
     */
    fun removeBond(btDevice: BluetoothDevice): Boolean {
        val removeBondMethod = btDevice.javaClass.getMethod("removeBond")
        return removeBondMethod.invoke(btDevice) as Boolean
    }

    @Throws(
        Exception::class
    )
    fun cancelPairingUserInput(btDevice: BluetoothDevice): Boolean {
        val cancelPairingUserInputMethod = btDevice.javaClass.getMethod("cancelPairingUserInput");

        return cancelPairingUserInputMethod.invoke(btDevice) as Boolean
    }

    @Throws(
        Exception::class
    )
    /**
     * Every exception is caught and logged here, so false means either the call returned false or
     * it failed.
     */
    fun cancelBondProcess(btDevice: BluetoothDevice): Boolean {
        var returnValue = false;
        try {
            val cancelBondProcessMethod = btDevice.javaClass.getMethod("cancelBondProcess");
            val returnValObj = cancelBondProcessMethod.invoke(btDevice)
            returnValue = (returnValObj as Boolean)
        } catch (e: SecurityException) {
            SdkLogUtils.e("Bluetooth>>cancelBondProcess:" + e.message)
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            SdkLogUtils.e("Bluetooth>>cancelBondProcess:" + e.message)
            e.printStackTrace()
        } catch (e: Exception) {
            SdkLogUtils.e("Bluetooth>>cancelBondProcess:" + e.message)
            e.printStackTrace()
        }
        return returnValue
    }

    /**
     * Set pin for paring
     *
     * @param device      - the device that requires pairing
     * @param pin         - pin to be set
     * @return true if success, false otherwise
     */
    @Throws(
        Exception::class
    )
    fun setPin(
        device: BluetoothDevice,
    pin: String
    ): Boolean {
        val pinBytes = convertPinToBytes(pin)
        // Older versions need the exact hidden setPin(ByteArray) signature, found with
        // getDeclaredMethod.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            device.setPin(pinBytes)
        } else {
            val method =
                device.javaClass.getDeclaredMethod("setPin", ByteArray::class.java)
            val retValue = method.invoke(device, pinBytes!!) as Boolean
            SdkLogUtils.d("Bluetooth>>setPin:" + java.lang.Boolean.toString(retValue))
            retValue
        }
    }

    /**
     * Convert a PIN to its UTF-8 byte representation
     *
     * @param pin The PIN to send, its encoding must be at most 16 bytes long.
     * @return The byte encoding of the PIN sent, null if the PIN is invalid or
     * too large
     */
    fun convertPinToBytes(pin: String?): ByteArray? {
        if (pin == null) {
            return null
        }
        val pinBytes: ByteArray
        pinBytes = try {
            pin.toByteArray(Charset.forName("UTF-8"))
        } catch (uee: UnsupportedEncodingException) {
            Log.e("ContentValues", "UTF-8 not supported?!?")
            return null
        }
        // Example: "1234" encodes to 4 bytes and is returned. An empty PIN (0 bytes) or a
        // 17-character ASCII PIN (17 bytes) returns null.
        return if (pinBytes.size <= 0 || pinBytes.size > 16) {
            null
        } else pinBytes
    }
}
