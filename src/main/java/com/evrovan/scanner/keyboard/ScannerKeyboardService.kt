/*
 * Types whatever the connected scanner reads into the focused field and shows an on-screen
 * keyboard built from the first enabled keyboard layout. onCreate registers a receiver for four
 * control broadcasts and makes itself the listener of the shared KeyboardScannerManager, starting
 * a session when none exists; onDestroy undoes both. The manager instance must already exist
 * before this service is created. Scan results are dropped unless they succeeded, keyboardEnable
 * is true and suspendScan is false, two flags shared through ScannerContext and flipped by the
 * broadcasts.
 */
package com.evrovan.scanner.keyboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.inputmethodservice.InputMethodService
import android.inputmethodservice.KeyboardView
import android.os.Build
import android.util.Size
import android.view.View

import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.keyboard.manager.KeyboardScannerManager
import com.evrovan.scanner.keyboard.receiver.KeyboardScannerListener
import com.evrovan.scanner.support.Utils.MessageBox
import com.renmemex.keyboards.KeyboardFactory

/**
 * The keyboard: types what the connected scanner reads into the focused field, unless the keyboard
 * is disabled or scanning is suspended.
 */
class ScannerKeyboardService : InputMethodService(), KeyboardScannerListener {

    /**
     * Other apps turn the keyboard and scanning on and off with these broadcasts.
     */
    private val controlReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ScannerContext.ACTION_ENABLE_KEYBOARD -> onEnableKeyboard()
                ScannerContext.ACTION_DISABLE_KEYBOARD -> onDisableKeyboard()
                // The flag lives in ScannerContext, not in this service, so it keeps dropping
                // scans in onScannerDataReceived until a resume broadcast arrives.
                ScannerContext.ACTION_GS_SUSPEND_SCAN -> ScannerContext.suspendScan = true
                ScannerContext.ACTION_GS_RESUME_SCAN -> ScannerContext.suspendScan = false
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter()
        filter.addAction(ScannerContext.ACTION_ENABLE_KEYBOARD)
        filter.addAction(ScannerContext.ACTION_DISABLE_KEYBOARD)
        filter.addAction(ScannerContext.ACTION_GS_SUSPEND_SCAN)
        filter.addAction(ScannerContext.ACTION_GS_RESUME_SCAN)
        // The flag argument exists from Android 13; RECEIVER_EXPORTED lets broadcasts sent by
        // other apps reach the receiver, which the control actions rely on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(controlReceiver, filter)
        }
        // The !! throws if no manager was created before the keyboard starts.
        val manager = KeyboardScannerManager.instance!!
        manager.keyboardListener = this
        // Reconnects the scanner of the saved type, unless the settings already connected one
        if (manager.connectingSession == null) {
            manager.startScannerService()
        }
    }

    override fun onDestroy() {
        unregisterReceiver(controlReceiver)
        val manager = KeyboardScannerManager.instance!!
        // Only this instance is detached, so a newer service that already installed itself as
        // listener stays attached when an older one is destroyed.
        if (manager.keyboardListener === this) {
            manager.keyboardListener = null
        }
        super.onDestroy()
    }

    override fun onCreateInputView(): View {
        // Indexing 0 throws when no keyboard is enabled.
        val keyboard = KeyboardFactory.getEnabledKeyboards(this)[0]
            .createKeyboard(this, resources.getInteger(R.integer.keyboard_mode_normal))
        // The layout is loaded for the full screen size in pixels.
        keyboard.loadKeyboard(Size(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels))
        val view = layoutInflater.inflate(R.layout.keyboard_view, null) as KeyboardView
        view.keyboard = keyboard.keyboard
        view.setOnKeyboardActionListener(keyActionListener)
        return view
    }

    /**
     * The keys type their character; the delete key removes the one before the cursor.
     */
    private val keyActionListener = object : KeyboardView.OnKeyboardActionListener {
        override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
            // Without a bound field there is no input connection and the key is ignored.
            val inputConnection = currentInputConnection ?: return
            if (primaryCode == KEYCODE_DELETE) {
                inputConnection.deleteSurroundingText(1, 0)
            } else {
                // Any other code is committed as one UTF-16 character, e.g. 65 commits "A"; cursor
                // position 1 puts the cursor after it.
                inputConnection.commitText(primaryCode.toChar().toString(), 1)
            }
        }

        override fun onPress(primaryCode: Int) {}
        override fun onRelease(primaryCode: Int) {}
        override fun onText(text: CharSequence?) {}
        override fun swipeLeft() {}
        override fun swipeRight() {}
        override fun swipeDown() {}
        override fun swipeUp() {}
    }

    override fun onEnableKeyboard() {
        ScannerContext.keyboardEnable = true
    }

    override fun onDisableKeyboard() {
        ScannerContext.keyboardEnable = false
    }

    override fun onBatteryUsageDataReceived(data: String) {
        MessageBox.showNotification(this, getString(R.string.scanner_battery), data)
    }

    override fun onScannerDataReceived(data: String, success: Boolean) {
        // A failed read, a disabled keyboard or a suspended scan drops the data; nothing is
        // buffered for later.
        if (!success || !ScannerContext.keyboardEnable || ScannerContext.suspendScan) {
            return
        }
        // The whole scan is committed at once with the cursor after it; with no focused field it
        // is lost.
        currentInputConnection?.commitText(data, 1)
    }

    companion object {
        /**
         * Same value as the delete code of Android's Keyboard class, which the layout's delete key
         * sends.
         */
        private const val KEYCODE_DELETE = -5
    }
}
