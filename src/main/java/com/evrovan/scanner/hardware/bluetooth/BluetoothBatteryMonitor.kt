/*
 * Keeps a connected Bluetooth scanner's battery within a configured range by listening for
 * battery-changed broadcasts and sending charging commands to the active session. Each broadcast
 * becomes a percentage passed to setBattery, which checks the auto-charging setting and the
 * connection and then calls startBTCharging or stopBTCharging. Each of those sends one command at
 * once and a second from a new thread 200 ms later. The companion keeps at most one monitor.
 * Construction reads the thresholds from ScannerContext.appSettings, so initAppSettings must run
 * first.
 */
package com.evrovan.scanner.hardware.bluetooth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.keyboard.manager.KeyboardScannerManager
import com.evrovan.scanner.support.Utils.AppUtils
import com.evrovan.scannersdk.core.session.bluetooth.connect.BluetoothConnectSession

/**
 * <Summary>
 * Auto charging Bluetooth scanner within the configured battery range.
 * </summary>
 */

class BluetoothBatteryMonitor(context: Context) {
    //region Private Variables
    var isMonitorWorking = false
        private set
    private val TAG = "BlueToothBatteryDataLog"
    private val MIN_BT_CHARGING_PERCENT: Int
    private val MAX_BT_CHARGING_PERCENT: Int

    /**
     * Set at construction, so the first stop above the maximum (but not at it) waits two minutes
     * after the monitor starts.
     */
    private var lastStopChargingTime: Long = 0

    private var chargingBt = false
    private var mContext: Context? = context
    private var mReceiver: BatteryReceiver? = BatteryReceiver()

    inner class BatteryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val level = intent.extras!!.getInt(BatteryManager.EXTRA_LEVEL)
            val scale = intent.extras!!.getInt(BatteryManager.EXTRA_SCALE)
            // Scales the raw level to a percentage with integer division, which truncates: a level
            // of 7 on a scale of 9 gives 700 / 9 = 77.
            val percent = level * 100 / scale
            setBattery(intent, percent)
        }
    }

    init {
        MIN_BT_CHARGING_PERCENT = ScannerContext.appSettings.getPrefBluetoothAutoChargingStartPercent()
        MAX_BT_CHARGING_PERCENT = ScannerContext.appSettings.getPrefBluetoothAutoChargingStopPercent()
        lastStopChargingTime = System.currentTimeMillis()
        register()
    }

    /**
     * This method for only internal use. Dispose and unreg receiver. Cleanup necessary items
     */
    private fun dispose() {
        this.isMonitorWorking = false

        if (mReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws; the catch logs it so the
                // stop-charging step below still runs.
                mContext!!.unregisterReceiver(mReceiver)
            } catch (e: Exception) {
                AppUtils.logError("Unregister Battery Receiver", e)
                e.printStackTrace()
            }

        }
        // Charging is switched off only when a live Bluetooth session exists; otherwise no command
        // is sent.
        if (isConnectedToScanner) {
            AppUtils.logInfo("Stop charging")
            this.stopBTCharging()
        }
    }

    /**
     * This method for only internal use.
     *
     * @return true, if connected to scanner. Otherwise false.
     */
    private val isConnectedToScanner: Boolean
        get() {

            // True only when KeyboardScannerManager has a connecting session, that session is a
            // BluetoothConnectSession, and it reports connected.
            if (KeyboardScannerManager.instance!!.connectingSession == null) {
                return false
            }
            if (KeyboardScannerManager.instance!!.connectingSession !is BluetoothConnectSession) {
                return false
            }
            return if (!KeyboardScannerManager.instance!!.connectingSession!!.isConnected()) {
                false
            } else true

        }


    /**
     * this method for only internal use. Register battery usage receiver
     */
    private fun register() {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // The battery-changed broadcast is sticky, so the current value is delivered right after
        // registration and the first check runs as soon as the monitor is created.
        mContext!!.registerReceiver(mReceiver, filter)
        this.isMonitorWorking = true
    }

    /**
     * Method for sending command to scanner
     * @param commandText     ASCII string command text
     */
    private fun sendCommand(commandText: String) {
        if (!this.isConnectedToScanner) {
            AppUtils.logInfo("Scanner not connected")
        }

        // The send still runs after the log above; it is skipped only when connectingSession is
        // null.
        KeyboardScannerManager.instance!!.connectingSession?.sendData(commandText)
    }

    /**
     * This method for internal use only. Set Bluetooth battery for Bluetooth connection.
     *
     * @param batteryStatusIntent
     * @param percent
     */
    private fun setBattery(batteryStatusIntent: Intent, percent: Int) {
        try {
            // With auto charging turned off, the monitor unregisters itself and stops charging,
            // but the companion instance still refers to it until stopMonitor or startMonitor
            // runs.
            if (!ScannerContext.appSettings.getPrefEnableBluetoothAutoCharging()) {
                dispose()
                return
            }
            if (!this.isConnectedToScanner) {
                return
            }

            val status = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // Full counts as charging, so a full battery on power is handled the same as one still
            // charging.
            val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            AppUtils.logInfo("Charging Status:$status")

            // Example with a maximum of 80: at exactly 80, a charging scanner gets a stop on every
            // broadcast. At 85, it gets one only after two minutes have passed since the last such
            // stop, and each stop restarts that timer.
            if (percent >= MAX_BT_CHARGING_PERCENT) {

                if (isCharging) {
                    AppUtils.logInfo("Charging Method:USB")

                    var shouldStopCharging = false
                    if (percent != MAX_BT_CHARGING_PERCENT) {
                        val duration = System.currentTimeMillis() - lastStopChargingTime
                        if (duration >= 120000) {
                            lastStopChargingTime = System.currentTimeMillis()
                            shouldStopCharging = true
                        }
                    } else {
                        shouldStopCharging = true
                    }

                    if (shouldStopCharging) {
                        AppUtils.logInfo("Battery Percentage(Stop Charging):$percent%")
                        this.stopBTCharging()
                    }

                } else {
                    AppUtils.logInfo("No Charging:$percent%")
                }
            }

            // Example with a minimum of 20: at 20 or below and not charging, a start is sent on
            // every broadcast until the status reports charging or full.
            if (percent <= MIN_BT_CHARGING_PERCENT) {
                if (!isCharging) {

                    AppUtils.logInfo("Battery Percentage(Start Charging):$percent%")
                    this.startBTCharging()
                }
            }
        } catch (e: Exception) {
            AppUtils.logError("Check Battery Usage", e)
            e.printStackTrace()
        }

    }

    /**
     * This method for internal use only. Send command to scanner for start charging
     */
    private fun startBTCharging() {
        val cmd1008 = "{G1008}"
        val cmd2118OpenCharging = "{G2118/1}"
        AppUtils.logInfo("AutoCharging-$cmd1008")
        sendCommand(cmd1008)
        // The second command goes out 200 ms after the first on a new thread, so this method
        // returns without waiting; an interrupt only cuts the delay short.
        object : Thread() {
            override fun run() {
                try {
                    Thread.sleep(200)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                sendCommand(cmd2118OpenCharging)
                AppUtils.logInfo("AutoCharging-$cmd2118OpenCharging")
                chargingBt = true
            }
        }.start()
    }

    /**
     * This method for internal use only. Send command to scanner for stop charging.
     */
    private fun stopBTCharging() {
        val cmd1008 = "{G1008}"
        val cmd2118CloseCharging = "{G2118/0}"
        AppUtils.logInfo("Stop Charging:$cmd1008")
        sendCommand(cmd1008)
        // Same delayed sequence as startBTCharging, ending with the close command and clearing
        // chargingBt.
        object : Thread() {
            override fun run() {

                try {
                    Thread.sleep(200)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }


                sendCommand(cmd2118CloseCharging)
                AppUtils.logInfo("Stop Charging:$cmd2118CloseCharging")
                chargingBt = false
            }
        }.start()
    }

    companion object {

        //region Static Members
        var instance: BluetoothBatteryMonitor? = null

        /**
         * Disposing the old monitor first unregisters its receiver and may stop charging before
         * the new one registers, so only one receiver created here is active.
         */
        fun startMonitor(context: Context) {
            if (instance != null) {
                instance!!.dispose()
                instance = null
            }
            instance = BluetoothBatteryMonitor(context)
        }

        fun stopMonitor(context: Context) {
            if (instance != null) {
                AppUtils.logInfo("Stop monitor")
                instance!!.dispose()
                instance = null
            }
        }
    }//endregion

}
