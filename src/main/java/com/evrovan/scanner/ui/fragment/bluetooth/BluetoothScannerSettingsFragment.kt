/*
 * Shows a Bluetooth scanner screen where the user sends typed commands, opens a command list
 * dialog, and reads scanner output in a text box. onCreateView inflates the layout. onViewCreated
 * then takes the current connecting session from KeyboardScannerManager, binds the views and wires
 * the listeners. Each onStart registers a receiver for data, command-callback and battery
 * broadcasts, and onStop unregisters it. The special-characters checkbox both sets
 * ScannerContext.suspendScan and controls whether raw scan data is echoed.
 */
package com.evrovan.scanner.ui.fragment.bluetooth

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText

import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.hardware.bluetooth.BluetoothCommandListDialog
import com.evrovan.scanner.keyboard.manager.KeyboardScannerManager
import com.evrovan.scanner.support.Utils.AppUtils
import com.evrovan.scanner.support.Utils.MessageBox
import com.evrovan.scanner.support.task.AsTask
import com.evrovan.scanner.support.task.CallResult
import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendWakeUp
import com.evrovan.scannersdk.core.session.bluetooth.connect.BluetoothConnectSession

class BluetoothScannerSettingsFragment : Fragment() {
    /**
     * Assigned in onViewCreated by casting the manager's connecting session; the send and list
     * buttons read it, so it must be set before any click.
     */
    lateinit var mConnectSession: BluetoothConnectSession
    private var mActivity: Activity? = null
    private var rootView: View? = null
    private var mBtnSendList: Button? = null
    private var mTxtReceiveData: EditText? = null
    private var mReadBroadcast: ReadBroadcast? = null
    /**
     * Kept on the fragment instance across stop and start, so onStart can re-apply suspendScan
     * after onStop cleared it.
     */
    private var showSpecialCharacters: Boolean = false
    private var mTxtCommand: EditText? = null
    private var mBtnSendContent: Button? = null
    private var mBtnClear: Button? = null
    private var mChkShowSpecialCharacters: CheckBox? = null

    private fun bindViews() {
        mBtnSendContent = findViewById(R.id.btnSendContent) as Button
        mBtnSendList = findViewById(R.id.btnStartScan) as Button
        mBtnClear = findViewById(R.id.btnClear) as Button
        mTxtReceiveData = findViewById(R.id.txtReceiveData) as EditText
        mTxtCommand = findViewById(R.id.txtCommand) as EditText
        mChkShowSpecialCharacters = findViewById(R.id.chkShowSpecialChars) as CheckBox
    }

    /**
     * rootView only exists after onCreateView, so bindViews must run after it; a missing id fails
     * immediately instead of returning null.
     */
    private fun findViewById(resid: Int): View {
        return rootView!!.findViewById(resid)!!
    }

    private fun setBroadcast() {
        mReadBroadcast = ReadBroadcast()
        val filter = IntentFilter()
        filter.addAction(SdkBroadcastConfig.getDataAction)
        filter.addAction(SdkBroadcastConfig.getCommandCallBackAction)
        filter.addAction(SdkBroadcastConfig.getBatteryDataAction)
        // A new receiver is created on every onStart and stored in mReadBroadcast, so onStop
        // always unregisters the one registered last.
        activity.registerReceiver(mReadBroadcast, filter)
    }

    private fun setListener() {
        mBtnSendContent!!.setOnClickListener({ v ->
            val command = mTxtCommand!!.text.toString()
            mTxtReceiveData!!.requestFocus()
            // Wake the scanner up first, then send the typed command once the task finishes
            AsTask(context, { ctx ->
                val callResult = CallResult()
                // The wake-up command goes out first, then a 200 ms pause gives the scanner time
                // before the completion lambda sends the text captured at click time.
                mConnectSession.sendData(SendWakeUp.Command)
                Thread.sleep(200)
                return@AsTask callResult
            }, { ctx, result -> mConnectSession.sendData(command) }, null).go()
        })
        mBtnSendList!!.setOnClickListener({ v ->
            BluetoothCommandListDialog(mActivity!!, mConnectSession.commandController).ShowoDialog()
        })
        mBtnClear!!.setOnClickListener({ v ->
            mTxtReceiveData!!.setText("")
        })
        mChkShowSpecialCharacters!!.setOnCheckedChangeListener { b, isChecked ->
            showSpecialCharacters = isChecked
            // Checking the box turns on the escaped echo of incoming data and sets suspendScan in
            // the same step.
            ScannerContext.suspendScan = showSpecialCharacters
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater!!.inflate(R.layout.gs_ft_bluetooth_scanner_settings, container, false)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        AppUtils.setActivityTitle(this, getString(R.string.scanner_connect_success))
        // Restores the suspension cleared by onStop when the fragment returns with the box still
        // checked.
        if (showSpecialCharacters) {
            ScannerContext.suspendScan = true
        }
        setBroadcast()
        super.onStart()
    }

    override fun onStop() {
        // suspendScan is reset only when a receiver exists, which is after the first onStart; the
        // checkbox value itself is left unchanged.
        if (mReadBroadcast != null) {
            ScannerContext.suspendScan = false
            mActivity!!.unregisterReceiver(mReadBroadcast)
        }
        super.onStop()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        try {
            mActivity = activity
            this.mConnectSession = KeyboardScannerManager.instance!!.connectingSession as BluetoothConnectSession
            bindViews()
            setListener()
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.logError("Init bluetooth scanner settings fragment", e)
            MessageBox.showWarningMessage(context, e.message)
        }

    }

    inner class ReadBroadcast : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Scan data is echoed only while the box is checked, with control characters made
            // visible; for example "AB\r" is appended as "AB{CR}".
            if (showSpecialCharacters && intent.action == SdkBroadcastConfig.getDataAction) {
                val data = intent.getStringExtra("GetData")!!
                mTxtReceiveData!!.append(data.replace("\r", "{CR}").replace("\t", "{TAB}").replace("\u0004", "{EOT}"))
            }
            if (intent.action == SdkBroadcastConfig.getBatteryDataAction) {
                // The percentage line ends without a newline, so the next appended text continues
                // on that line.
                mTxtReceiveData!!.append("[Battery]Voltage:" + intent.getStringExtra("GetBatteryVoltageData") + "\n")
                mTxtReceiveData!!.append("[Battery]Percentage:" + intent.getStringExtra("GetBatteryPercentageData"))
            }
            if (intent.action == SdkBroadcastConfig.getCommandCallBackAction) {
                val commandDisplayName = intent.getStringExtra("GetCommandDisplayName")
                val commandResponse = intent.getStringExtra("GetCommandResponse")
                // The charge-mode reply is decoded by comparing the display name with the
                // localized string, so both must come from the same resource.
                if (commandDisplayName == mActivity!!.getString(R.string.gs_read_charge)) {
                    val content: String
                    val data = commandResponse!!
                    // Takes the eighth character of the response, so the response must be at least
                    // 8 characters long; "0" selects the fast-charge text and any other value
                    // selects normal.
                    val substring = data.substring(7, 8)

                    if (substring == "0") {
                        content = mActivity!!.getString(R.string.gs_usb_charge_fast)
                    } else {
                        content = mActivity!!.getString(R.string.gs_usb_charge_normal)
                    }
                    mTxtReceiveData!!.append("$commandDisplayName:$content")
                } else {
                    // Any other command shows its display name followed by the raw response text,
                    // unchanged.
                    mTxtReceiveData!!.append("$commandDisplayName:$commandResponse")
                }
            }
        }

    }
}
