/*
 * Tests BluetoothDeviceListActivity's discovery list with Robolectric's Bluetooth shadows. found
 * builds a device with a chosen class, type and bond state and sends ACTION_FOUND for it. row
 * builds each list row through the adapter so its name and status mark can be read. Discovery
 * waits until coarse location is granted, and picking a row ends discovery and returns the
 * address.
 */
package com.evrovan.scanner.bluetooth

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.app.Activity.RESULT_OK
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.evrovan.scanner.R
import com.evrovan.scanner.ui.activity.bluetoothConnect.BluetoothDeviceListActivity
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class BluetoothDeviceListTest {
    /**
     * Each test instance builds its own controller; start enables the adapter before setup, so the
     * activity sees Bluetooth on when it is created.
     */
    private val controller = Robolectric.buildActivity(BluetoothDeviceListActivity::class.java)
    /**
     * A getter, so every use looks the view up on the current activity.
     */
    private val list get() = controller.get().viewOf(R.id.list_devices) as ListView

    private fun start(): BluetoothDeviceListActivity {
        shadowOf(adapter).setEnabled(true)
        return controller.setup().get()
    }

    /** A device found by discovery, of the given major class. */
    private fun found(address: String, majorClass: Int, name: String?, type: Int = BluetoothDevice.DEVICE_TYPE_CLASSIC,
                      bondState: Int = BluetoothDevice.BOND_NONE) {
        val device = device(address, bondState)
        shadowOf(device).setType(type)
        // BluetoothClass has no public constructor; the hidden int one takes the whole class
        // value, and a Major constant alone sets just that major class.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass::class.java,
            ClassParameter.from(Int::class.javaPrimitiveType, majorClass)))
        // The name travels as EXTRA_NAME, as discovery reports it, and may be null.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_NAME, name))
        idleMain()
    }

    /**
     * A null convertView makes the adapter inflate a fresh row on each call.
     */
    private fun row(position: Int): View = list.adapter.getView(position, null, list)

    private fun name(row: View) = row.findViewById<TextView>(android.R.id.text1)!!.text.toString()

    @Test
    fun discoveredScannerIsReturnedAsAddress() {
        // Granted before start, so discovery begins as soon as the screen opens.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        val activity = start()
        assertTrue(adapter.isDiscovering)
        assertEquals(string(R.string.stop_scan), activity.text(R.id.button_scan))

        found(SCANNER_ADDRESS, BluetoothClass.Device.Major.PERIPHERAL, "GS-BarcodeScanner")
        assertEquals("GS-BarcodeScanner", name(row(0)))
        list.performItemClick(row(0), 0, 0)
        assertTrue(activity.isFinishing)
        // Picking a device cancels discovery and finishes with its address under the "Address"
        // extra.
        assertFalse(adapter.isDiscovering)
        assertEquals(RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(SCANNER_ADDRESS, shadowOf(activity).resultIntent.getStringExtra("Address"))
    }

    @Test
    fun foundDevicesAreFilteredByClassAndNameAndMarked() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        val activity = start()
        // Of these five devices three are listed. The bonded misc "GS-Ring" is kept, while the
        // misc "Ring" and the audio-video "GS-Speaker" are dropped. The unnamed peripheral is
        // listed as "No Name", and the LE tag is listed as "Tag(LE)".
        found("00:00:00:00:00:01", BluetoothClass.Device.Major.MISC, "GS-Ring", bondState = BluetoothDevice.BOND_BONDED)
        found("00:00:00:00:00:02", BluetoothClass.Device.Major.MISC, "Ring")
        found("00:00:00:00:00:03", BluetoothClass.Device.Major.PERIPHERAL, null)
        found("00:00:00:00:00:04", BluetoothClass.Device.Major.UNCATEGORIZED, "Tag", BluetoothDevice.DEVICE_TYPE_LE)
        found("00:00:00:00:00:05", BluetoothClass.Device.Major.AUDIO_VIDEO, "GS-Speaker")
        assertEquals(listOf("GS-Ring", "No Name", "Tag(LE)"), (0 until list.adapter.count).map { name(row(it)) })

        val marks = (0 until 3).map { row(it).findViewById<ImageView>(R.id.img_device_status)!! }
        // The bonded device has the paired mark, the LE device has the LE icon, and the unbonded
        // classic peripheral has no mark.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), marks.map { it.visibility })
        assertEquals(R.drawable.ic_bluetooth_status_paired, shadowOf(marks[0].drawable).createdFromResId)
        assertEquals(R.drawable.ic_bluetooth_le, shadowOf(marks[2].drawable).createdFromResId)

        // Only the finished broadcast resets the title, the progress bar and the scan button.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        idleMain()
        assertEquals(string(R.string.B_Select), activity.title)
        assertEquals(View.GONE, activity.viewOf(R.id.progressBar).visibility)
        assertEquals(string(R.string.start_scan), activity.text(R.id.button_scan))
    }

    @Test
    fun discoveryWaitsForTheLocationPermission() {
        val activity = start()
        // With the permission missing, start asks for coarse location and does not discover yet.
        assertEquals(listOf(ACCESS_COARSE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertFalse(adapter.isDiscovering)
        // -1 is PERMISSION_DENIED; a denial leaves discovery off.
        activity.onRequestPermissionsResult(BluetoothDeviceListActivity.REQUEST_COARSE_LOCATION, arrayOf(ACCESS_COARSE_LOCATION), intArrayOf(-1))
        assertFalse(adapter.isDiscovering)

        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        // 0 is PERMISSION_GRANTED, and the shadow grant before it makes a later permission check
        // agree.
        activity.onRequestPermissionsResult(BluetoothDeviceListActivity.REQUEST_COARSE_LOCATION, arrayOf(ACCESS_COARSE_LOCATION), intArrayOf(0))
        assertTrue(adapter.isDiscovering)
        found(SCANNER_ADDRESS, BluetoothClass.Device.Major.PERIPHERAL, "GS-BarcodeScanner")
        assertEquals(1, list.adapter.count)
    }
}
