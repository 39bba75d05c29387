/*
 * Checks the trigger options of a USB host session. With the button method, a floating button
 * window is added whose look follows UsbHostReferences, and a click vibrates and sends the scan
 * command. With the gravity method, no window is added and tilting the device sends the same
 * command. Settings are written before connectedScanner starts the session. What reaches the
 * scanner is read from the outgoing stream of the shadow USB connection.
 */
package com.evrovan.scannersdk.session

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Vibrator
import android.view.WindowManager
import android.widget.Button
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.pref.UsbHostReferences
import com.evrovan.scannersdk.core.session.usbhost.basic.UsbHostConsts
import com.evrovan.scannersdk.readAvailable
import com.evrovan.scannersdk.startUsbSession
import com.evrovan.scannersdk.usbScanner
import com.evrovan.scannersdk.waitFor
import java.io.InputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class FloatingScanButtonTest {
    /**
     * The views added through the WindowManager, as recorded by Robolectric's shadow; the floating
     * button must be the only one.
     */
    private val windows get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    @Before
    fun setUp() {
        SdkContext.initSdk(app)
    }

    /** Starts a USB session with its floating button service and returns what goes out to the scanner. */
    private fun connectedScanner(): InputStream {
        val (usb, session) = startUsbSession(usbScanner())
        // connect() is called only once the port reports connected.
        waitFor("port open") { session.isConnected() }
        session.connect()
        return shadowOf(usb.connection!!).outgoingDataStream
    }

    @Test
    fun buttonClickVibratesAndSendsTheScanCommand() {
        UsbHostReferences.triggerMethod = UsbHostConsts.USB_HOST_TRIGGER_METHOD_BUTTON
        UsbHostReferences.isVibrate = true
        UsbHostReferences.vibrateTime = 80
        UsbHostReferences.triggerButtonAlpha = 40
        UsbHostReferences.triggerButtonTextSize = 6
        UsbHostReferences.triggerButtonBackground = 2
        val out = connectedScanner()

        val button = windows.single() as Button
        // The stored alpha 40 shows as 0.4 and text size 6 as 16; background 2 gives the color
        // checked next.
        assertEquals(0.4f, button.alpha, 0.001f)
        assertEquals(16f, button.textSize, 0.001f)
        assertEquals(Color.rgb(0x2E, 0x7D, 0x32), (button.background as ColorDrawable).color)
        button.performClick()
        // The vibration lasts the stored 80 ms.
        assertEquals(80L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        // A single click sends {a} exactly once.
        assertEquals("{a}", out.readAvailable())
    }

    @Test
    fun tiltSendsTheScanCommandOnceInTwoSeconds() {
        UsbHostReferences.triggerMethod = UsbHostConsts.USB_HOST_TRIGGER_METHOD_GRAVITY
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sensors.addSensor(accelerometer)
        val out = connectedScanner()
        // The gravity method adds no floating window.
        assertTrue(windows.isEmpty())

        fun reading(z: Float) = sensors.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(0f, 9.8f - z, z)).build())
        reading(9.8f) // lying flat
        Thread.sleep(60)
        reading(1f) // tilted up
        Thread.sleep(60)
        reading(1f)
        // Two tilted readings 60 ms apart give a single {a}; the second falls inside the
        // two-second gap named by the test.
        assertEquals("{a}", out.readAvailable())
    }
}
