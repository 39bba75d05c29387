/*
 * Holds at most one scanner session, Bluetooth or USB host, picked by the saved scanner type, and
 * passes its events on: connection state as broadcasts, scanned and battery data to
 * keyboardListener. connectToScanner saves the type and calls startScannerService, which resets
 * the failure count; startSession then tears down any old session before building the new one.
 * Failures go through onConnectFailed, which counts them and posts a retry on the main-thread
 * handler. stopScannerService clears every pending callback, and each retry or USB poll checks
 * that its session is still connectingSession, so a replaced session is never touched again.
 */
package com.evrovan.scanner.keyboard.manager

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.hardware.bluetooth.BluetoothBatteryMonitor
import com.evrovan.scanner.hardware.bluetooth.BluetoothConstant
import com.evrovan.scanner.keyboard.receiver.KeyboardScannerListener
import com.evrovan.scanner.support.Utils.AppUtils
import com.evrovan.scanner.support.task.CallResult
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.basic.interfaces.SessionListener
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendWakeUp
import com.evrovan.scannersdk.core.session.bluetooth.BluetoothSettings
import com.evrovan.scannersdk.core.session.bluetooth.connect.BluetoothConnectSession
import com.evrovan.scannersdk.core.session.usbhost.connect.UsbHostConnectSession

/**
 * Keeps the one session to the scanner of the saved type, connects it, reconnects it after a
 * failure (a bounded number of times) and hands what the scanner reads to the keyboard.
 */
class KeyboardScannerManager(context: Context) {
    /**
     * The application context keeps the static instance from holding on to an activity.
     */
    private val mContext: Context = context.applicationContext
    /**
     * Retries and USB polls run on the main thread, and stopScannerService removes all of them at
     * once through this handler.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Reset on a successful connect and by startScannerService, but not by startSession, so USB
     * retries that restart the session keep counting toward the limit.
     */
    private var failedAttempts = 0

    /**
     * The keyboard that types the scanned data; set while the keyboard service runs.
     */
    var keyboardListener: KeyboardScannerListener? = null

    /**
     * Null when no session runs; only this class replaces it.
     */
    var connectingSession: IConnectSession? = null
        private set

    private val communicateListener = object : CommunicateListener {
        override fun onConnected() {
            // A later drop then gets the full number of retries again.
            failedAttempts = 0
            AppUtils.logInfo("Scanner connected")
            mContext.sendBroadcast(Intent(BluetoothConstant.ConnectedAction))
            if (ScannerContext.appSettings.getPrefEnableAutoWakeUp()) {
                connectingSession?.sendData(SendWakeUp.Command)
            }
            if (ScannerContext.appSettings.getPrefEnableBluetoothAutoCharging()) {
                BluetoothBatteryMonitor.startMonitor(mContext)
            }
        }

        override fun onConnectFailure(errorMessage: String) {
            // Failures the SDK reports take the same counting and retry path as the timeouts here.
            onConnectFailed(errorMessage)
        }

        override fun onDisconnected() {
            AppUtils.logInfo("Scanner disconnected")
            mContext.sendBroadcast(Intent(BluetoothConstant.DisconnectAction))
        }

        override fun onDataReceived(data: String) {
            // Always passes success; with no keyboard service running the listener is null and the
            // data is dropped.
            keyboardListener?.onScannerDataReceived(data, true)
        }

        override fun onBatteryDataReceived(voltage: String, percentage: String) {
            // E.g. percentage "80" and voltage "4.1" give "80 (4.1)".
            keyboardListener?.onBatteryUsageDataReceived("$percentage ($voltage)")
        }
    }

    /**
     * Saves the scanner type (and for Bluetooth the scanner's address) and starts its session.
     * Success only means the connection was started; the outcome is broadcast later.
     */
    fun connectToScanner(scannerType: Int, address: String? = null): CallResult {
        val result = CallResult()
        try {
            when (scannerType) {
                ScannerContext.SCANNER_TYPE_BLUETOOTH -> {
                    // A null address keeps the stored one; an equal one is not saved again.
                    if (address != null && address != BluetoothSettings.selectedScannerAddress) {
                        BluetoothSettings.setSelectedScanner(address)
                    }
                    // A blank address fails before the saved type or the running session is
                    // touched.
                    if (BluetoothSettings.selectedScannerAddress.isBlank()) {
                        result.isSuccess = false
                        result.errorMessage = mContext.getString(R.string.select_bluetooth_scanner_first)
                        return result
                    }
                }
                ScannerContext.SCANNER_TYPE_USB_HOST -> {
                }
                else -> {
                    result.isSuccess = false
                    result.errorMessage = "Unknown scanner type $scannerType"
                    return result
                }
            }
            // Saved before starting because startSession reads the type back from the settings.
            ScannerContext.appSettings.setPrefScannerType(scannerType)
            startScannerService()
        } catch (e: Exception) {
            AppUtils.logError("Connect to scanner", e)
            result.isSuccess = false
            result.errorMessage = AppUtils.getErrorMessage(e)
        }
        return result
    }

    /**
     * (Re)starts the session of the saved scanner type with the saved settings.
     */
    fun startScannerService() {
        // A start asked for from outside gets the full MAX_CONNECT_ATTEMPTS.
        failedAttempts = 0
        startSession()
    }

    private fun startSession() {
        // Disconnects and ends the old session and clears its pending callbacks, so two sessions
        // never run at once.
        stopScannerService()
        // Read again here because the settings may have changed since the application started.
        SdkReceiveConfig.currentCharsetCode = ScannerContext.appSettings.getPrefScannerOutputEncoding()
        SdkReceiveConfig.logDataTransaction = ScannerContext.appSettings.getPrefLogDataTransaction()
        // SCANNER_TYPE_NONE or any other value starts nothing and leaves connectingSession null.
        when (ScannerContext.appSettings.getPrefScannerType()) {
            ScannerContext.SCANNER_TYPE_BLUETOOTH -> {
                val session = BluetoothConnectSession(mContext)
                // Connects as soon as the connection service is bound
                session.sessionListener = object : SessionListener {
                    override fun onSessionReady(session: IConnectSession) {
                        session.connect()
                    }

                    override fun onSessionStartTimeOut(session: IConnectSession) {
                        // A service that never becomes ready counts as a failed attempt.
                        onConnectFailed("Bluetooth connection service start timeout")
                    }
                }
                session.startSession()
                session.setConnectListener(communicateListener)
                // Set so that retries and the wake-up in onConnected reach this session.
                connectingSession = session
            }
            ScannerContext.SCANNER_TYPE_USB_HOST -> {
                val session = UsbHostConnectSession(mContext)
                session.startSession()
                session.setConnectListener(communicateListener)
                connectingSession = session
                // The start time is taken once, so the 10-second budget spans every poll.
                connectUsbHost(session, System.currentTimeMillis())
            }
        }
    }

    /**
     * The USB session reports no connection of its own: it is connected once its port is open
     * and the floating button service is bound, which is waited for here.
     */
    private fun connectUsbHost(session: UsbHostConnectSession, startTime: Long) {
        // A session stopped or replaced meanwhile ends the polling.
        if (session != connectingSession) return
        if (session.isConnected() && session.floatingScanButtonService != null) {
            session.connect()
            // Calls onConnected itself so USB gets the same broadcast, wake-up and battery monitor
            // as Bluetooth.
            communicateListener.onConnected()
        } else if (System.currentTimeMillis() - startTime < USB_CONNECT_TIMEOUT) {
            // Polls every 100 ms, so about 100 checks fit in the 10 000 ms timeout.
            mHandler.postDelayed({ connectUsbHost(session, startTime) }, USB_CHECK_INTERVAL)
        } else {
            onConnectFailed(mContext.getString(R.string.usb_scanner_not_found))
        }
    }

    /**
     * Broadcasts the failure, then tries again a bounded number of times.
     */
    private fun onConnectFailed(errorMessage: String) {
        // Counted first, so the check below sees this failure: failures 1 to 9 schedule a retry,
        // the 10th does not.
        failedAttempts++
        AppUtils.logError("Connect to scanner", errorMessage)
        val intent = Intent(BluetoothConstant.ConnectFailAction)
        // Receivers of the failure broadcast read the message under this extra key.
        intent.putExtra("ERRORMESSAGE", errorMessage)
        mContext.sendBroadcast(intent)
        // Captured now so the delayed retry can tell whether the session was replaced in the 2 s
        // wait.
        val session = connectingSession
        if (session != null && failedAttempts < MAX_CONNECT_ATTEMPTS) {
            mHandler.postDelayed({
                if (session == connectingSession) {
                    // USB restarts the whole session, since its connection is found by polling;
                    // Bluetooth reconnects the same session.
                    if (session is UsbHostConnectSession) startSession() else session.connect()
                }
            }, RECONNECT_DELAY)
        }
    }

    fun stopScannerService() {
        // Clears every pending retry and poll, even when no session is running.
        mHandler.removeCallbacksAndMessages(null)
        val session = connectingSession ?: return
        // Cleared before disconnecting, so a failure reported while the session shuts down finds
        // no current session and schedules no retry.
        connectingSession = null
        session.disconnect()
        session.endSession()
    }

    /**
     * Stops the session and the battery monitor, and forgets the scanner type, so nothing
     * reconnects until a scanner is connected again.
     */
    fun stopAllScannerServices() {
        stopScannerService()
        BluetoothBatteryMonitor.stopMonitor(mContext)
        // With type NONE, startSession starts nothing, including when the keyboard service is
        // created again.
        ScannerContext.appSettings.setPrefScannerType(ScannerContext.SCANNER_TYPE_NONE)
    }

    companion object {
        /**
         * Created at application start; the keyboard service reads it with !!.
         */
        var instance: KeyboardScannerManager? = null

        const val MAX_CONNECT_ATTEMPTS = 10
        const val RECONNECT_DELAY = 2000L
        private const val USB_CONNECT_TIMEOUT = 10000L
        private const val USB_CHECK_INTERVAL = 100L
    }
}
