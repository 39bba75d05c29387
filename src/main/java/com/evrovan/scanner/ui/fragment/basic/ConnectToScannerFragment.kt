/*
 * Menu screen for choosing how to connect a scanner: stop all services, Bluetooth, or USB host.
 * After inflation it binds the rows and checks that this keyboard is the default input method. If
 * it is not, it shows a warning and asks the host to switch to "Home" without attaching any click
 * handlers. Otherwise the stop row stops every scanner service, and the other two rows request
 * their named first setup step. Errors during setup are logged and shown as a warning.
 */
package com.evrovan.scanner.ui.fragment.basic

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.evrovan.scanner.R
import com.evrovan.scanner.keyboard.manager.KeyboardScannerManager
import com.evrovan.scanner.support.Utils.AppUtils
import com.evrovan.scanner.support.Utils.KeyboardUtils
import com.evrovan.scanner.support.Utils.MessageBox

class ConnectToScannerFragment : BaseConfigFragment() {
    var myActivity: Activity? = null
    var layUsbHost: View? = null
    var layUsbAccessory: View? = null
    var layBluetooth: View? = null
    var layStopAllServices: View? = null
    override val layoutId: Int
        get() = R.layout.gs_ui_choose_scanner_type

    /**
     * findViewById returns null for a missing id; setListener's !! then throws, and
     * onLayoutInflated catches it.
     */
    private fun bindViews() {
        layStopAllServices = findViewById(R.id.layStopAllServices)
        layBluetooth = findViewById(R.id.layBluetooth)
        layUsbHost = findViewById(R.id.layUsbHost)
    }

    private fun setListener() {
        // The Bluetooth and USB host rows pass these exact strings to the host's
        // onSwitchConfigFragment.
        layStopAllServices!!.setOnClickListener { ignore -> KeyboardScannerManager.instance!!.stopAllScannerServices();  }
        layBluetooth!!.setOnClickListener({ ignore: View? -> mListener!!.onSwitchConfigFragment("ConfigBluetoothScannerStep1") })
        layUsbHost!!.setOnClickListener { ignore -> mListener!!.onSwitchConfigFragment("ConfigUsbHostScannerStep1") }
    }

    override fun onLayoutInflated(inflater: LayoutInflater, bundle: Bundle?) {
        try {
            myActivity = getActivity()
            bindViews()

            val activity = getActivity()
            if (!KeyboardUtils.isThisKeyboardSetAsDefaultIME(activity!!.getApplicationContext())) {
                MessageBox.showWarningMessage(getActivity(), R.string.please_set_keyboard_as_default)
                mListener!!.onSwitchConfigFragment("Home")
                // Returning here skips setListener, so the rows stay unclickable.
                return
            }

            setListener()
        } catch (err: Exception) {
            err.printStackTrace()
            AppUtils.logError("Init bluetooth scanner settings fragment", err)
            MessageBox.showWarningMessage(getActivity(), err.message)
        }
    }

    override fun onStart() {
        // The title is set before super.onStart() each time the fragment starts.
        AppUtils.setActivityTitle(this, getString(R.string.menu_connect_to_scanner))
        super.onStart()
    }
}
