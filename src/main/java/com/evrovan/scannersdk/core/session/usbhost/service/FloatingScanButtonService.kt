/*
 * onCreate builds the button from the UsbHostReferences settings, then either starts a
 * SensorManagerHelper (gravity mode) or adds the button as a floating window. A client binds, gets
 * this instance through the binder and must call setConnectSession before scan sends anything.
 * isShowing keeps the window manager from adding or removing the button twice. onDestroy removes
 * the window and stops the sensor helper.
 */
package com.evrovan.scannersdk.core.session.usbhost.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Binder
import android.os.IBinder
import android.os.Vibrator
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button

import com.evrovan.scannersdk.core.pref.UsbHostReferences
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendStartScanner
import com.evrovan.scannersdk.core.session.usbhost.basic.UsbHostConsts
import com.evrovan.scannersdk.core.session.usbhost.connect.UsbHostConnectSession
import com.evrovan.scannersdk.support.utils.ResourceUtils
import com.evrovan.scannersdk.support.utils.SDKUIUtils

/**
 * 扫码悬浮球服务
 * Shows a floating scan button over other apps, or in gravity mode listens for the phone being
 * tilted; either sends the start-scan command on the USB host session it is given.
 */
class FloatingScanButtonService : Service() {
    /**
     * The binder hands out this instance itself, so only a client in the same process can call its
     * methods.
     */
    private val binder = FloatingScanButtonServiceBinder()
    private var windowManager: WindowManager? = null
    private var scanButton: Button? = null
    /**
     * True while scanButton is attached to the window manager.
     */
    private var isShowing = false
    private var sensorManagerHelper: SensorManagerHelper? = null
    private var connectSession: UsbHostConnectSession? = null

    inner class FloatingScanButtonServiceBinder : Binder() {
        val service: FloatingScanButtonService
            get() = this@FloatingScanButtonService
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        scanButton = Button(this).apply {
            text = ResourceUtils.getString(this@FloatingScanButtonService, "gs_start_scan")
            setTextColor(Color.WHITE)
            // The same base of 10 plus the stored value that the settings preview uses
            textSize = (TEXT_SIZE + UsbHostReferences.triggerButtonTextSize).toFloat()
            setOnClickListener { scan() }
        }
        // Applied once at creation from the stored setting; later changes need setAlpha.
        setAlpha(UsbHostReferences.triggerButtonAlpha)
        setBtnBg(UsbHostReferences.triggerButtonBackground)

        // In gravity mode the button is still built but never added, and tilting scans instead.
        if (UsbHostReferences.triggerMethod == UsbHostConsts.USB_HOST_TRIGGER_METHOD_GRAVITY) {
            sensorManagerHelper = SensorManagerHelper(this).apply {
                setOnScanListener(object : SensorManagerHelper.OnScanListener {
                    override fun onScan() {
                        scan()
                    }
                })
            }
        } else {
            showFloatWindow()
        }
    }

    override fun onDestroy() {
        // Does nothing in gravity mode, where the window was never added.
        hideFloatWindow()
        // Null in button mode, where no sensor helper was made.
        sensorManagerHelper?.stop()
        super.onDestroy()
    }

    fun setConnectSession(session: UsbHostConnectSession) {
        connectSession = session
    }

    fun showFloatWindow() {
        if (isShowing) return
        // FLAG_NOT_FOCUSABLE keeps key focus with the window behind, so the app being typed into
        // keeps its input.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            SDKUIUtils.getDialogType(),
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        // Pinned to the right edge, centred vertically.
        params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        windowManager!!.addView(scanButton, params)
        isShowing = true
    }

    fun hideFloatWindow() {
        if (!isShowing) return
        windowManager!!.removeView(scanButton)
        isShowing = false
    }

    /**
     * @param alpha 0 (invisible) to 100 (opaque)
     */
    fun setAlpha(alpha: Int) {
        // E.g. 50 gives an alpha of 0.5.
        scanButton?.alpha = alpha / 100f
    }

    /**
     * @param background 1, 2 or 3; any other value keeps the first colour
     */
    fun setBtnBg(background: Int) {
        // E.g. 2 gives green; 0 or 4 fall back to blue.
        val color = when (background) {
            2 -> BACKGROUND_GREEN
            3 -> BACKGROUND_RED
            else -> BACKGROUND_BLUE
        }
        scanButton?.setBackgroundColor(color)
    }

    /**
     * Sends the start-scan command; nothing happens before a session is set.
     */
    private fun scan() {
        val session = connectSession ?: return
        if (UsbHostReferences.isVibrate) {
            @Suppress("DEPRECATION")
            (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(UsbHostReferences.vibrateTime)
        }
        // A fresh command is built on each press and sent on the current session.
        session.sendData(SendStartScanner(this).commandText)
    }

    companion object {
        private const val TEXT_SIZE = 10
        private val BACKGROUND_BLUE = Color.rgb(0x15, 0x65, 0xC0)
        private val BACKGROUND_GREEN = Color.rgb(0x2E, 0x7D, 0x32)
        private val BACKGROUND_RED = Color.rgb(0xC6, 0x28, 0x28)
    }
}
