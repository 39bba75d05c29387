/*
 * Shows this device's Bluetooth address as a 1D barcode and a QR code so another device can scan
 * it, and waits for that device to open an insecure RFCOMM connection. onCreate resolves the
 * address in stages: the secure setting, the adapter, a reflective lookup, the saved preference,
 * and finally manual entry helped by a clipboard listener. Once startLisening accepts a
 * connection, the activity saves the local address and returns the remote address as its result.
 * keepListening and mServerSocket are shared between the listening task and onDestroy, which stops
 * the loop by closing the socket.
 */
package com.evrovan.scanner.ui.activity.bluetoothConnect

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.support.Utils.BarcodeUtils
import com.evrovan.scanner.support.Utils.MessageBox
import com.evrovan.scanner.support.task.AsTask
import com.evrovan.scanner.support.task.CallResult
import com.evrovan.scannersdk.support.kotlinext.ifNullTrim

import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.UUID
import java.util.regex.Pattern

/**
 * Before finishing with RESULT_OK, the activity puts the connecting device's address in the
 * "Address" extra of the result Intent.
 */
class BluetoothFastConnectActivity : AppCompatActivity() {
    internal var device: BluetoothDevice? = null
    @Volatile
    private var keepListening = false
    internal var mAdapter: BluetoothAdapter? = null
    @Volatile
    private var mServerSocket: BluetoothServerSocket? = null
    /**
     * Empty until resolved; it is stored in preferences only after a remote device connects.
     */
    internal var mMacAddress: String = ""
    private var mTextViewMacAddress: TextView? = null
    private var mImageViewQrCode: ImageView? = null
    private var mImageView1DBarcode: ImageView? = null
    private var mClipboardManager: ClipboardManager? = null
    private var txtMacAddressInput: EditText? = null

    /**
     * The user copies the address on the device info screen, and this listener fills it into the
     * manual entry field. txtMacAddressInput is set by inputBluetoothAddress, which runs in the
     * same click handler right after the settings screen opens, so the field exists before any
     * copy. Clips that fail isValidMacAddress are ignored.
     */
    private val mOnPrimaryClipChangedListener = ClipboardManager.OnPrimaryClipChangedListener {
        Log.d(TAG, "onPrimaryClipChanged")
        val clipData = mClipboardManager!!.primaryClip
        val clipItem = clipData!!.getItemAt(0)
        val address = clipItem.text.toString()
        if (isValidMacAddress(address)) {
            txtMacAddressInput!!.setText(address.toUpperCase())
        }
    }

    /**
     * Manual fallback; a valid entry replaces mMacAddress and redraws the barcodes, while an
     * invalid entry only shows a toast.
     */
    private fun inputBluetoothAddress() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.gs_enter_local_bluetooth_address)

        txtMacAddressInput = EditText(this)
        txtMacAddressInput!!.inputType = InputType.TYPE_CLASS_TEXT

        builder.setView(txtMacAddressInput)

        builder.setPositiveButton(android.R.string.ok, { dialog, _ ->
            try {

                val text = txtMacAddressInput!!.text.toString().toUpperCase()
                if (isValidMacAddress(text)) {

                    mMacAddress = txtMacAddressInput!!.text.toString().toUpperCase()
                    showLocalMacAddressBarcode(mMacAddress)

                } else
                    showMessage("Invalid Bluetooth Address!")

            } catch (ex: Exception) {
                ex.printStackTrace()
                MessageBox.showWarningMessage(this, ex.message)
            }
        })
        builder.setNegativeButton(android.R.string.cancel, { dialog, _ ->
            dialog.cancel()
        })

        builder.show()
    }

    /**
     * Accepts six hex pairs split by ':' or '-', anchored at both ends. Each separator is checked
     * on its own, so "aa-BB:cc-dd:ee-ff" passes but "AABBCCDDEEFF" does not.
     */
    private fun isValidMacAddress(text: String): Boolean {
        val pattern = Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})\$")
        val matcher = pattern.matcher(text)
        return matcher.find()

    }

    private fun showLocalMacAddressBarcode(address: String) {
        try {
            mTextViewMacAddress!!.text = getString(R.string.local_bluetooth_address_scan, address)

            // Both codes encode the address in angle brackets, for example "<AA:BB:CC:DD:EE:FF>".
            val bitmap = BarcodeUtils.creatBarcode("<$address>", 1024, 300)
            mImageView1DBarcode!!.setImageBitmap(bitmap)
            val bmp = BarcodeUtils.createQrCode("<$address>")
            mImageViewQrCode!!.setImageBitmap(bmp)

        } catch (ex: Exception) {
            ex.printStackTrace()
            MessageBox.showWarningMessage(this, ex.message)
        }

    }

    private fun showMessage(message: CharSequence) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun showMessage(messageResId: Int) {
        val message = getText(messageResId)
        showMessage(message)
    }

    /**
     * The first lambda runs the blocking accept loop and returns a CallResult; the second lambda
     * consumes that result.
     */
    private fun startLisening() {

        val asTask = AsTask(this, { _ ->
            val result = CallResult()
            try {
                // MY_UUID_INSECURE is the standard Serial Port Profile UUID, so the connecting
                // device must use that service.
                mServerSocket = mAdapter!!.listenUsingInsecureRfcommWithServiceRecord(NAME_INSECURE, MY_UUID_INSECURE)

                while (keepListening) {
                    var socket: BluetoothSocket? = null
                    try {
                        socket = mServerSocket!!.accept()
                    } catch (e: IOException) {
                        Log.e(TAG, "accept() failed", e)
                        result.errorMessage = e.message
                        e.printStackTrace()
                        // An accept failure, including the one caused by onDestroy closing the
                        // socket, records the message and leaves the loop.
                        break
                    }

                    // Only the first connection is used: it is recorded as "name##address",
                    // closed, and listening stops.
                    if (socket != null) {
                        val deviceName = socket.remoteDevice.name
                        result.result = deviceName + "##" + socket.remoteDevice.address
                        socket.close()
                        keepListening = false
                    }

                    Thread.sleep(10)
                }
                mServerSocket!!.close()
            } catch (e: Exception) {
                Log.e(TAG, "listen() failed", e)
                result.errorMessage = e.message
            }

            result
        }, { _, result ->

            if (result.isSuccess && result.result != null) {

                // For "Scanner##AA:BB:CC:DD:EE:FF", split[1] is "AA:BB:CC:DD:EE:FF", which becomes
                // the "Address" extra.
                val split = result.result.toString().split("##")
                // Saving here lets the next onCreate fall back to this address when the system
                // reports FAKE_MAC_ADDRESS or nothing.
                ScannerContext.appSettings.setPrefLocalBluetoothMacAddress(mMacAddress)
                val data = Intent()
                data.putExtra("Address", split[1])

                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }, null)

        asTask.go()

    }

    /**
     * Tries the "bluetooth_address" secure setting first and the adapter's address when that is
     * empty. On M and later, if the result equals FAKE_MAC_ADDRESS, it reads the adapter's private
     * mService field and invokes getAddress on it. The listed reflection exceptions are swallowed,
     * so the FAKE_MAC_ADDRESS value is returned; any other exception reaches onCreate's catch.
     */
    fun getLocalBluetoothAddress(): String {
        var bluetoothMacAddress = Settings.Secure.getString(this.contentResolver, "bluetooth_address").ifNullTrim()
        if(bluetoothMacAddress.isEmpty())
          bluetoothMacAddress = mAdapter!!.address

        if (bluetoothMacAddress == FAKE_MAC_ADDRESS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val mServiceField = mAdapter!!.javaClass.getDeclaredField("mService")
                mServiceField.isAccessible = true

                val bluetoothManagerService = mServiceField.get(mAdapter)

                if (bluetoothManagerService != null) {
                    bluetoothMacAddress = bluetoothManagerService.javaClass.getMethod("getAddress").invoke(bluetoothManagerService) as String
                }
            } catch (ignored: NoSuchFieldException) {
            } catch (ignored: NoSuchMethodException) {
            } catch (ignored: IllegalAccessException) {
            } catch (ignored: InvocationTargetException) {
            }

        }
        return bluetoothMacAddress
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fast_connect)

        try {

            mAdapter = BluetoothAdapter.getDefaultAdapter()
            mTextViewMacAddress = findViewById(R.id.textview_mac_address) as TextView?
            mImageViewQrCode = findViewById(R.id.imageview_qrcode) as ImageView?
            mImageView1DBarcode = findViewById(R.id.imageview_1dbarcode) as ImageView?

            mImageView1DBarcode!!.setOnLongClickListener {
                mImageView1DBarcode!!.visibility = View.GONE
                false
            }

            mImageViewQrCode!!.setOnLongClickListener {
                mImageViewQrCode!!.visibility = View.GONE
                false
            }

            mMacAddress = getLocalBluetoothAddress()

            // Both unusable outcomes fall back to the saved preference, which may itself be empty.
            if (mMacAddress == FAKE_MAC_ADDRESS) {
                mMacAddress = ScannerContext.appSettings.getPrefLocalBluetoothMacAddress()

            } else if (mMacAddress.isEmpty()) {
                mMacAddress = ScannerContext.appSettings.getPrefLocalBluetoothMacAddress()
            }

            if (mMacAddress == FAKE_MAC_ADDRESS || mMacAddress.isEmpty()) {

                // no usable local address: let the user read it from the device info screen

                AlertDialog.Builder(this)
                        .setTitle(R.string.title_capture_bluetooth_address)
                        .setMessage(R.string.msg_capture_bluetooth_address_from_screen)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, { _, _ ->
                            mClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                            mClipboardManager!!.addPrimaryClipChangedListener(mOnPrimaryClipChangedListener)
                            val intent = Intent()

                            // Before M, the settings Status activity is opened by component name;
                            // from M on, the public device-info action is used.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                intent.action = Intent.ACTION_MAIN

                                intent.component = ComponentName("com.android.settings", "com.android.settings.deviceinfo.Status")
                            } else {
                                intent.action = Settings.ACTION_DEVICE_INFO_SETTINGS
                            }

                            startActivity(intent)
                            inputBluetoothAddress()


                        }).show()

            } else {
                mMacAddress = mMacAddress.toUpperCase()
                showLocalMacAddressBarcode(mMacAddress)
            }
            // Listening starts whether or not an address could be shown, so a connection still
            // finishes the activity.
            keepListening = true
            startLisening()
        } catch (ex: Exception) {

            ex.printStackTrace()
            MessageBox.showWarningMessage(this, ex.message)
        }

    }


    /**
     * The clear-address item is offered only when some address is known at this point.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!mMacAddress.isEmpty())
            menuInflater.inflate(R.menu.menu_bluetooth_easy_connect, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {

            if (mClipboardManager != null)
                // The listener is removed because it writes into this activity's views.
                mClipboardManager!!.removePrimaryClipChangedListener(mOnPrimaryClipChangedListener)

            keepListening = false
            if (mServerSocket != null) {
                mServerSocket!!.close()
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.menu_id_clear_saved_address) {
            // Clearing the preference does not change the displayed codes; it only affects the
            // fallback on a later launch.
            ScannerContext.appSettings.setPrefLocalBluetoothMacAddress("")
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {

        private val MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        private val MY_UUID_INSECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        private var TAG = "FastConnect"
        private var NAME_INSECURE = "BluetoothChatInsecure"
        private const val NAME_SECURE = "BluetoothChatSecure"
        private var FAKE_MAC_ADDRESS = "02:00:00:00:00:00"
        const val LOCAL_BLUETOOTH_MAC_ADDR = "LOCAL_BLUETOOTH_MAC_ADDR"
    }
}
