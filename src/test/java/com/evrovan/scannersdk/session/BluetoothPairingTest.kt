/*
 * Checks BluetoothPairCtl, which pairs a device by address and reports to a listener. Bonding is
 * started when the device is not bonded yet, and a PIN pairing request is answered with the given
 * PIN. Only bond changes about that device decide success or failure. Broadcasts go through the
 * app and the main looper is idled after each, so the controller's receiver has handled them
 * before any assertion. Already bonded and LE devices succeed at once, and a malformed address
 * fails at once.
 */
package com.evrovan.scannersdk.session

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothDevice.ACTION_BOND_STATE_CHANGED
import android.bluetooth.BluetoothDevice.BOND_BONDED
import android.bluetooth.BluetoothDevice.BOND_BONDING
import android.bluetooth.BluetoothDevice.BOND_NONE
import android.content.Intent
import com.evrovan.scanner.R
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.core.basic.interfaces.BluetoothPairListener
import com.evrovan.scannersdk.core.session.bluetooth.utils.BluetoothPairCtl
import com.evrovan.scannersdk.idleMain
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothPairingTest {
    /**
     * Each listener call is recorded as a string in call order, so the assertions check both which
     * callbacks ran and their order.
     */
    private val events = mutableListOf<String>()
    private lateinit var adapter: BluetoothAdapter
    private lateinit var device: BluetoothDevice
    private lateinit var pairCtl: BluetoothPairCtl

    @Before
    fun setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter()
        device = adapter.getRemoteDevice("00:11:22:33:44:77")
        // createBond() succeeds and marks the device bonded, so a bonded state tells it was called
        shadowOf(device).setCreatedBond(true)
        pairCtl = BluetoothPairCtl(app, object : BluetoothPairListener {
            override fun onPairSuccess(isBle: Boolean) { events += "paired:$isBle" }
            override fun onFailure(errorMessage: String) { events += "failed:$errorMessage" }
            override fun onRequestPin() { events += "pin" }
        })
    }

    private fun broadcast(action: String, about: BluetoothDevice = device, extras: Intent.() -> Unit) {
        // Every broadcast names a device, so the receiver can tell changes about other devices
        // apart.
        app.sendBroadcast(Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, about).apply(extras))
        idleMain()
    }

    private fun bondChange(previous: Int, state: Int, about: BluetoothDevice = device) =
        broadcast(ACTION_BOND_STATE_CHANGED, about) {
            putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
            putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
        }

    @Test
    fun unbondedDeviceIsBondedWithItsPin() {
        // The device is neither bonded nor LE, so createBond is called, and the shadow marks it
        // bonded at once.
        pairCtl.tryPairDevice(device.address, "1234")
        assertEquals(BOND_BONDED, device.bondState)
        broadcast(BluetoothDevice.ACTION_PAIRING_REQUEST) {
            putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN)
        }
        // The PIN request is answered by setting 1234 as the device's PIN.
        assertArrayEquals("1234".toByteArray(), shadowOf(device).pin)
        // A bonded change for another address is ignored, and NONE to BONDING reports nothing, so
        // only the pin event is recorded.
        bondChange(BOND_BONDING, BOND_BONDED, about = adapter.getRemoteDevice("00:11:22:33:44:88"))
        bondChange(BOND_NONE, BOND_BONDING)
        assertEquals(listOf("pin"), events)
        bondChange(BOND_BONDING, BOND_BONDED)
        // Done: the receiver is gone, so a repeated broadcast reports nothing more
        bondChange(BOND_BONDING, BOND_BONDED)
        assertEquals(listOf("pin", "paired:false"), events)
    }

    @Test
    fun bondedAndLeDevicesSucceedWithoutBonding() {
        // Listed among the adapter's bonded devices, the device succeeds with isBle false and no
        // new bonding.
        shadowOf(adapter).setBondedDevices(setOf(device))
        pairCtl.tryPairDevice(device.address)
        shadowOf(adapter).setBondedDevices(emptySet())
        // An LE device succeeds with isBle true while unbonded. bondState stays NONE, which shows
        // createBond was never called.
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
        pairCtl.tryPairDevice(device.address)
        assertEquals(listOf("paired:false", "paired:true"), events)
        assertEquals(BOND_NONE, device.bondState)
    }

    @Test
    fun refusedPairingAndBadAddressFail() {
        pairCtl.tryPairDevice(device.address)
        // BONDED to NONE does not count as a failure; only BONDING to NONE fails, with the
        // localized pairing-failed text.
        bondChange(BOND_BONDED, BOND_NONE)
        assertEquals(emptyList<String>(), events)
        bondChange(BOND_BONDING, BOND_NONE)
        // A malformed address fails at once, with the address in the message.
        pairCtl.tryPairDevice("not an address")
        assertEquals(listOf("failed:${app.getString(R.string.gs_bluetooth_pairing_failed)}",
            "failed:not an address is not a valid Bluetooth address"), events)
    }
}
