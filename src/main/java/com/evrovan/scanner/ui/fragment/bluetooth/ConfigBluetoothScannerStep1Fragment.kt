/*
 * Runs the first step of setting up a Bluetooth scanner: the user turns Bluetooth on, picks a
 * device from a list, a fast-connect screen or a scanned QR code, pairs with it, and then starts a
 * connection. Each way of picking a device returns through onActivityResult, which stores
 * selectedDeviceAddress and calls pairDevice. PairListener callbacks clear pairingInProgress,
 * which a background task polls to end its wait. The connect result is not returned by
 * connectToScanner; it arrives later as broadcasts that ReadBroadcast handles while the fragment
 * is resumed.
 */
package com.evrovan.scanner.ui.fragment.bluetooth

import android.app.Activity
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView

import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.keyboard.manager.KeyboardScannerManager
import com.evrovan.scanner.support.Utils.AppUtils
import com.evrovan.scanner.support.Utils.MessageBox
import com.evrovan.scanner.support.task.AsTask
import com.evrovan.scanner.support.task.CallResult
import com.evrovan.scanner.ui.activity.bluetoothConnect.BluetoothDeviceListActivity
import com.evrovan.scanner.ui.activity.bluetoothConnect.BluetoothFastConnectActivity
import com.evrovan.scanner.ui.fragment.basic.BaseConfigFragment
import com.evrovan.scannersdk.core.basic.interfaces.BluetoothPairListener
import com.evrovan.scannersdk.core.session.bluetooth.BluetoothSettings
import com.evrovan.scannersdk.core.session.bluetooth.basic.BluetoothConsts
import com.evrovan.scannersdk.core.session.bluetooth.utils.BluetoothPairCtl
import com.zxing.activity.ZxingCaptureActivity

/**
 * <pre>
 *     desc   : 配置蓝牙扫描头步骤1.
</pre> *
 */
class ConfigBluetoothScannerStep1Fragment : BaseConfigFragment() {
    private var btnTurnBluetooth: TextView? = null
    private var btnSelectDevice: TextView? = null
    private var btnSelectDeviceByQrCode: TextView? = null
    private var btnFastConnect: TextView? = null
    private var btnNextStep: TextView? = null
    private var mReadBroadcast: ReadBroadcast? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var selectedDeviceAddress: String? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Counts connect-fail broadcasts since the last next-step press; the failure handling in
     * ReadBroadcast runs only once this exceeds five.
     */
    internal var retryCount = 0
    /**
     * Set once the connected broadcast arrives, after which later connect-fail broadcasts no
     * longer dismiss the dialog or warn.
     */
    internal var connectToScannerSuccess = false
    /**
     * Allows at most one failure warning per connection attempt: set on each next-step press and
     * cleared once a warning is shown or the connect call fails at once.
     */
    private var showConnectFailMsg = false
    private var pairController: BluetoothPairCtl? = null
    /**
     * Signal shared between the PairListener callbacks, which clear it, and the polling loop in
     * pairDevice, which waits while it is true.
     */
    private var pairingInProgress: Boolean = false

    override val layoutId: Int get() {
        return R.layout.gs_ui_config_bluetooth_scanner_step_1
    }

    /**
     * A failure in any setup step is logged and shown as a warning instead of crashing, but the
     * later steps are skipped; for example, setListener never runs if bindViews throws.
     */
    override fun onLayoutInflated(inflater: LayoutInflater, savedInstanceState: Bundle?) {
        try {
            // Marks a device setup as in progress; the flag is cleared again when a connection
            // attempt starts or the fragment is destroyed.
            ScannerContext.isConnectingDevice = true
            bindViews()
            initBluetooth()
            setListener()
        } catch (ex: Exception) {
            ex.printStackTrace()
            AppUtils.logError("Init bluetooth scanner settings fragment", ex)
            MessageBox.showWarningMessage(activity, ex.message)
        }

    }

    private fun bindViews() {
        btnTurnBluetooth = findViewById(R.id.btnTurnBluetooth) as TextView?
        btnSelectDevice = findViewById(R.id.btnSelectDevice) as TextView?
        btnSelectDeviceByQrCode = findViewById(R.id.btnSelectDeviceByQrCode) as TextView?
        btnFastConnect = findViewById(R.id.btnFastConnect) as TextView?
        btnNextStep = findViewById(R.id.btnNextStep) as TextView?
    }

    private fun initBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (mBluetoothAdapter != null) {
            // The button is disabled only when an adapter exists and is on, so the user can still
            // request enabling otherwise; this runs again when the enable request returns
            // RESULT_OK.
            if (mBluetoothAdapter!!.isEnabled) {
                btnTurnBluetooth!!.isEnabled = false
                btnTurnBluetooth!!.setText(R.string.B_HadTurnOn)
            }
        }
    }

    private fun setListener() {
        btnTurnBluetooth!!.setOnClickListener {
            // The system enable-Bluetooth prompt; its answer comes back in onActivityResult under
            // REQUEST_BLUETOOTH_SETTINGS.
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(intent, REQUEST_BLUETOOTH_SETTINGS)
        }
        btnSelectDevice!!.setOnClickListener {
            val intent = Intent(context, BluetoothDeviceListActivity::class.java)
            startActivityForResult(intent, REQUEST_SELECT_BLUETOOTH_DEVICE)
        }
        btnFastConnect!!.setOnClickListener {
            val intent = Intent(context, BluetoothFastConnectActivity::class.java)
            startActivityForResult(intent, REQUEST_FAST_CONNECT)
        }
        btnSelectDeviceByQrCode!!.setOnClickListener {
            val openCameraIntent = Intent()
            openCameraIntent.setClass(context, ZxingCaptureActivity::class.java)
            openCameraIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivityForResult(openCameraIntent, REQUEST_SCANNING_REQUEST_CODE)
        }
        btnNextStep!!.setOnClickListener {
            showDialog(getString(R.string.gs_bluetooth_connecting))
            ScannerContext.isConnectingDevice = false
            showConnectFailMsg = true
            retryCount = 0

            // Success is reported later by the connected broadcast, so only an immediate failure
            // is handled here, undoing the flag and dialog changes made above.
            val result = KeyboardScannerManager.instance!!.connectToScanner(ScannerContext.SCANNER_TYPE_BLUETOOTH, selectedDeviceAddress)
            if (!result.isSuccess) {
                showConnectFailMsg = false
                dismissDialog()
                ScannerContext.isConnectingDevice = true
                MessageBox.showWarningMessage(context, result.errorMessage)
            }

        }
    }

    /**
     * One ProgressDialog is created lazily and reused for every message.
     */
    private fun showDialog(message: String) {
        if (progressDialog == null)
            progressDialog = ProgressDialog(activity)

        progressDialog!!.setMessage(message)
        progressDialog!!.show()
    }

    private fun dismissDialog() {
        if (progressDialog != null && progressDialog!!.isShowing)
            progressDialog!!.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CONNECT_BLUETOOTH_DEVICE) {
            if (resultCode == Activity.RESULT_OK) {
                if (selectedDeviceAddress != null) {
                    btnSelectDevice!!.isEnabled = false
                    btnSelectDevice!!.setText(R.string.B_HadSelect)
                    btnSelectDeviceByQrCode!!.isEnabled = false
                    btnSelectDeviceByQrCode!!.setText(R.string.B_HadSelect)
                    btnFastConnect!!.isEnabled = false
                    btnFastConnect!!.setText(R.string.B_HadSelect)
                    btnNextStep!!.isEnabled = true
                }
            }
        } else if (requestCode == REQUEST_SELECT_BLUETOOTH_DEVICE || requestCode == REQUEST_FAST_CONNECT) {
            if (resultCode == Activity.RESULT_OK) {
                // The device list and fast-connect screens return the address in the "Address"
                // extra, and pairing starts as soon as it arrives.
                selectedDeviceAddress = data!!.getStringExtra("Address")
                pairDevice(false)
            }
        } else if (requestCode == REQUEST_SCANNING_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val bundle = data!!.extras
                // The scanned QR text is used directly as the device address.
                val scanResult = bundle!!.getString("result")
                selectedDeviceAddress = scanResult
                pairDevice(true)
            }
        } else if (requestCode == REQUEST_BLUETOOTH_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                initBluetooth()
            }
        }
    }

    private inner class ReadBroadcast : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "evrovan.intent.action.bluetooth.connected") {
                connectToScannerSuccess = true
                dismissDialog()
                btnNextStep!!.setText(R.string.done)
                btnNextStep!!.isEnabled = false
                // Hands control to the next configuration fragment, named
                // "BluetoothScannerSettings".
                mListener!!.onSwitchConfigFragment("BluetoothScannerSettings")
            }

            if (intent.action == "evrovan.intent.action.bluetooth.connectfail") {
                // The check runs before the increment, so the warning comes with the seventh
                // connect-fail broadcast: the first six see retryCount 0 to 5. Later failures
                // still dismiss the dialog, but showConnectFailMsg keeps them from warning again.
                if (retryCount > 5 && !connectToScannerSuccess) {
                    ScannerContext.isConnectingDevice = true
                    dismissDialog()
                    if (showConnectFailMsg) {
                        val msg = intent.getStringExtra("ERRORMESSAGE")
                        if (msg != null) {
                            // A message that contains both "closed" and "timeout" is replaced by
                            // the localized timeout text; any other message is shown as received.
                            val error = if (msg.contains("closed") && msg.contains("timeout"))
                                getString(R.string.connect_to_device_timeout)
                            else msg
                            MessageBox.showWarningMessage(context, error)
                        } else {
                            MessageBox.showWarningMessage(context, getString(R.string.connect_to_bt_scanner_fail))
                        }
                        showConnectFailMsg = false
                    }
                }
                retryCount++
            }
        }
    }

    override fun onResume() {
        // A new receiver is registered on every resume and unregistered on every pause, so connect
        // broadcasts are handled only while the fragment is in the foreground.
        setBroadcast()
        super.onResume()
    }

    override fun onPause() {
        if (mReadBroadcast != null) activity.unregisterReceiver(mReadBroadcast)
        super.onPause()
    }

    private fun setBroadcast() {
        mReadBroadcast = ReadBroadcast()
        val filter = IntentFilter()
        filter.addAction("evrovan.intent.action.bluetooth.connected")
        filter.addAction("evrovan.intent.action.bluetooth.connectfail")
        context.registerReceiver(mReadBroadcast, filter)
    }

    /**
     * Starts pairing through the shared BluetoothPairCtl, then an AsTask polls pairingInProgress
     * every 50 ms. If no PairListener callback has ended the wait within 30000 ms, the task result
     * is marked failed and its completion step disables the next-step button and shows the
     * pairing-timeout warning.
     */
    private fun pairDevice(isSppBle: Boolean) {
        pairingInProgress = true
        // The controller is created once and reused for later pairings; onDestroy releases its
        // registration.
        if (pairController == null)
            pairController = BluetoothPairCtl(context, PairListener())
        pairController!!.tryPairDevice(selectedDeviceAddress!!, "")

        // Waits up to 30 seconds for the pairing callbacks to finish
        val start = System.currentTimeMillis()
        AsTask<CallResult>(context, { ctx ->
            val asResult = CallResult()
            while (System.currentTimeMillis() - start < 30000 && pairingInProgress) {
                Thread.sleep(50)
            }

            // Only the timed-out case sets isSuccess to false; otherwise the value CallResult
            // starts with is returned.
            if(pairingInProgress)
                asResult.isSuccess = false

            asResult

        }, { context, result->
            if (!result.isSuccess) {
                btnNextStep!!.isEnabled = false
                MessageBox.showWarningMessage(mActivity, R.string.gs_bluetooth_pairing_timeout)
            }
        }, R.string.gs_bluetooth_pairing).go()

    }

    /**
     * Every callback clears pairingInProgress so the polling in pairDevice stops. onRequestPin
     * only ends the wait and leaves the buttons as they are, and onFailure re-enables device
     * selection.
     */
    private inner class PairListener : BluetoothPairListener {
        override fun onFailure(errorMessage: String) {
            pairingInProgress = false
            btnSelectDevice!!.isEnabled = true
            MessageBox.showWarningMessage(context, errorMessage)
        }

        override fun onRequestPin() {
            pairingInProgress = false
        }

        override fun onPairSuccess(isBle: Boolean) {
            pairingInProgress = false
            // Locks all three ways of picking a device and enables the next step, mirroring the
            // REQUEST_CONNECT_BLUETOOTH_DEVICE branch in onActivityResult.
            btnSelectDevice!!.isEnabled = false
            btnSelectDevice!!.setText(R.string.B_HadSelect)
            btnSelectDeviceByQrCode!!.isEnabled = false
            btnSelectDeviceByQrCode!!.setText(R.string.B_HadSelect)
            btnFastConnect!!.isEnabled = false
            btnFastConnect!!.setText(R.string.B_HadSelect)
            btnNextStep!!.isEnabled = true

            if(isBle)
                // A BLE pairing stores the address with the BLE type. Other pairings use the
                // one-argument form.
                BluetoothSettings.setSelectedScanner(selectedDeviceAddress!!, BluetoothConsts.SCANNER_TYPE_BLE)
            else
                BluetoothSettings.setSelectedScanner(selectedDeviceAddress!!)
        }
    }

    override fun onStart() {
        // Sets the screen title before the base class runs its own start handling.
        AppUtils.setActivityTitle(this, getString(R.string.bluetooth_scanner))
        super.onStart()
    }

    override fun onDestroy() {
        // Releases the pairing controller's registration if pairing was ever started, and clears
        // the connecting flag set when the layout was inflated.
        if (pairController != null)
            pairController!!.releaseRegister()
        ScannerContext.isConnectingDevice = false
        super.onDestroy()
    }

    /**
     * Request codes that tell onActivityResult which screen a result came from; each must differ
     * from the others.
     */
    companion object {
        private var REQUEST_SELECT_BLUETOOTH_DEVICE = 10
        private var REQUEST_SCANNING_REQUEST_CODE = 20
        private var REQUEST_BLUETOOTH_SETTINGS = 30
        private var REQUEST_FAST_CONNECT = 40
        private var REQUEST_CONNECT_BLUETOOTH_DEVICE = 50
    }
}
