/*
 * A settings screen for the scanner's output character encoding, auto-wakeup, data transaction
 * logging and Bluetooth auto charging with its start and stop percentages. onLayoutInflated binds
 * the views, fills the encoding spinner, loads the current values from ScannerContext.appSettings,
 * wires the save button and shows the battery monitor status. Saving writes every value back to
 * appSettings and SdkReceiveConfig, starts or stops BluetoothBatteryMonitor to match the saved
 * auto-charging flag, then asks the listener to switch to "Home". The lateinit view fields are
 * only usable after onLayoutInflated has assigned them.
 */
package com.evrovan.scanner.ui.fragment.basic

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton

import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.hardware.bluetooth.BluetoothBatteryMonitor
import com.evrovan.scanner.support.Utils.AppUtils
import com.evrovan.scanner.support.Utils.MessageBox
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * other settings
 */
class OtherScannerSettingsFragment : BaseConfigFragment() {
    /**
     * encoding spinner
     */
    private lateinit var mSpnEncodings: Spinner

    /**
     * enable auto-wakeup button
     */
    private lateinit var tgbEnableAutoWakeUp: ToggleButton

    /**
     * enable data transaction logging button
     */
    private lateinit var tgbLogDataTransaction: ToggleButton

    /**
     * enable Bluetooth device auto start charging button
     */
    private lateinit var tgbEnableBluetoothAutoCharging: ToggleButton

    /**
     * EditText for charging percentage of Bluetooth device to start charging
     */
    private lateinit var txtBTStartChargingValue: EditText

    /**
     * EditText for charging percentage of Bluetooth device to stop charging
     */
    private lateinit var txtBTStopChargingValue: EditText

    /**
     * encoding spinner adapter
     */
    private lateinit var adapter: ArrayAdapter<String>

    /**
     * Refresh the working status of Bluetooth battery monitoring service.
     */
    private fun refreshBatterMonitorStatus() {
        // Shows off when there is no monitor instance or it is not working, and on otherwise,
        // appending the on or off string to the status label.
        if (BluetoothBatteryMonitor.instance == null || !BluetoothBatteryMonitor.instance!!.isMonitorWorking) {
            (findViewById(R.id.tvBatteryMonitorStatus)!! as TextView).text =
                getString(R.string.gs_bluetooth_battery_monitor_status) + getString(R.string.gs_status_off)
        } else {
            (findViewById(R.id.tvBatteryMonitorStatus)!! as TextView).text =
                getString(R.string.gs_bluetooth_battery_monitor_status) + getString(R.string.gs_status_on)
        }
    }

    /**
     * Set listener.
     */
    private fun setListener() {
        // Save params and return.
        findViewById(R.id.btnSave)!!.setOnClickListener {
            // The spinner position itself is stored as the charset code, so the spinner order must
            // match SdkReceiveConfig.charsetJavaName; for example, position 2 stands for
            // charsetJavaName[2].
            ScannerContext.appSettings.setPrefScannerOutputEncoding(mSpnEncodings.selectedItemPosition)
            SdkReceiveConfig.currentCharsetCode = mSpnEncodings.selectedItemPosition
            ScannerContext.appSettings.setPrefEnableAutoWakeUp(tgbEnableAutoWakeUp.isChecked)
            ScannerContext.appSettings.setPrefLogDataTransaction(tgbLogDataTransaction.isChecked)
            ScannerContext.appSettings.setPrefEnableBluetoothAutoCharging(tgbEnableBluetoothAutoCharging.isChecked)
            // Both percentages are parsed with Integer.valueOf at click time, so the fields must
            // hold plain integer text such as "20".
            ScannerContext.appSettings.setPrefBluetoothAutoChargingStartPercent(Integer.valueOf(txtBTStartChargingValue.text.toString())!!)
            ScannerContext.appSettings.setPrefBluetoothAutoChargingStopPercent(Integer.valueOf(txtBTStopChargingValue.text.toString())!!)

            // The flag is read back from settings after it has been saved, so the monitor's
            // running state follows the stored value.
            if (ScannerContext.appSettings.getPrefEnableBluetoothAutoCharging()) {
                BluetoothBatteryMonitor.startMonitor(context)
            } else {
                BluetoothBatteryMonitor.stopMonitor(context)
            }
            // mListener must be set by the time the save button is clicked.
            mListener!!.onSwitchConfigFragment("Home")
        }

    }

    override fun onLayoutInflated(inflater: LayoutInflater, savedInstanceState: Bundle?) {
        try {
            this.mSpnEncodings = findViewById(R.id.spnEncodings)!! as Spinner
            this.tgbEnableAutoWakeUp = findViewById(R.id.tgbEnableAutoWakeUp)!! as ToggleButton
            this.tgbLogDataTransaction =
                findViewById(R.id.tgbLogDataTransaction)!! as ToggleButton
            this.tgbEnableBluetoothAutoCharging =
                findViewById(R.id.tgbEnableBluetoothAutoCharging)!! as ToggleButton
            this.txtBTStartChargingValue =
                findViewById(R.id.txtBTStartChargingValue)!! as EditText
            this.txtBTStopChargingValue =
                findViewById(R.id.txtBTStopChargingValue)!! as EditText

            // Initialize the encoding spinner.
            val msgEncoding = Array(SdkReceiveConfig.charsetJavaName.size) { "" }
            // Each charset's display name comes from a string resource called gs_encoding_ plus
            // the lower-cased Java name. For example, "GBK" looks up "gs_encoding_gbk".
            for (i in msgEncoding.indices) {
                val resName = "gs_encoding_" + SdkReceiveConfig.charsetJavaName[i].toLowerCase()
                msgEncoding[i] = ResourceUtils.getString(context, resName)
                // When there is no such resource text, the raw Java charset name is shown instead.
                if (TextUtils.isEmpty(msgEncoding[i])) {
                    msgEncoding[i] = SdkReceiveConfig.charsetJavaName[i]
                }
            }
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, msgEncoding)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            mSpnEncodings.adapter = adapter
            // Uses the same index mapping as saving: the current charset code is the spinner
            // position.
            mSpnEncodings.setSelection(SdkReceiveConfig.currentCharsetCode)

            // Set parameter values.
            tgbEnableAutoWakeUp.isChecked = ScannerContext.appSettings.getPrefEnableAutoWakeUp()
            tgbLogDataTransaction.isChecked = ScannerContext.appSettings.getPrefLogDataTransaction()
            tgbEnableBluetoothAutoCharging.isChecked = ScannerContext.appSettings.getPrefEnableBluetoothAutoCharging()
            txtBTStartChargingValue.setText("" + ScannerContext.appSettings.getPrefBluetoothAutoChargingStartPercent())
            txtBTStopChargingValue.setText("" + ScannerContext.appSettings.getPrefBluetoothAutoChargingStopPercent())

            // If anything earlier in this block throws, the catch below logs the error and shows a
            // warning, and the save button is left without a click handler.
            setListener()
            refreshBatterMonitorStatus()

        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.logError("Init bluetooth scanner settings fragment", e)
            MessageBox.showWarningMessage(context, e.message)
        }

    }

    override fun onStart() {
        // The screen title is set before the base class's onStart runs.
        AppUtils.setActivityTitle(this, getString(R.string.menu_other_settings))
        super.onStart()
    }

    /**
     * Every findViewById id used above must exist in this layout. Otherwise the !! casts throw,
     * and that is caught as an init error.
     */
    override val layoutId: Int get() {
        return R.layout.gs_ui_other_scanner_settings
    }

}
