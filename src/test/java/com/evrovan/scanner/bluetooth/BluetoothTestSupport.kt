package com.evrovan.scanner.bluetooth

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.hardware.bluetooth.BluetoothBatteryMonitor
import com.evrovan.scanner.keyboard.manager.KeyboardScannerManager
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.awaitLinksEnded
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.idleMain
import com.evrovan.scannersdk.waitFor
import com.renmemex.ui.settings.MainSettingsActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

const val SCANNER_ADDRESS = "00:11:22:33:44:55"

val adapter: BluetoothAdapter get() = BluetoothAdapter.getDefaultAdapter()

/**
 * The app's settings and statics outlive the test's application: clears them before and after a test.
 */
fun resetAppState() {
    ScannerContext.appSettings.preferences.edit().clear().commit()
    BluetoothBatteryMonitor.instance = null
    SdkReceiveConfig.currentCharsetCode = 0
    ScannerContext.suspendScan = false
    ScannerContext.isConnectingDevice = false
}

/**
 * Stops what the scanner manager started, so no connection outlives the test. A session's start
 * check polls (on AsyncTask's serial executor) until it has seen the bound service; stopping before
 * that would leave it polling for 30 s and hold up every later AsyncTask.
 */
fun stopScanner() {
    waitFor("session start checked") {
        Thread.getAllStackTraces().values.none { stack -> stack.any { "ServiceCheckTask" in it.className } }
    }
    KeyboardScannerManager.instance?.stopScannerService()
    awaitLinksEnded()
}

/** The settings host as the app starts it, with the overlay permission already given. */
fun settingsHost(): MainSettingsActivity {
    ShadowSettings.setCanDrawOverlays(true)
    return Robolectric.buildActivity(MainSettingsActivity::class.java).setup().get().also(::receiversSeeActivity)
}

/**
 * Android hands a receiver the context it was registered on (the activity); Robolectric hands it the
 * activity's base context, so that one gets the activity's theme for the dialogs shown from it.
 */
private fun receiversSeeActivity(activity: Activity) = activity.baseContext.theme.setTo(activity.theme)

val MainSettingsActivity.shown: Fragment? get() = supportFragmentManager.findFragmentById(R.id.main_ui_content)

/** Switches the host by the name a fragment passes, and returns the fragment shown. */
fun MainSettingsActivity.show(name: String): Fragment {
    onSwitchConfigFragment(name)
    idleMain()
    return shown!!
}

fun device(address: String = SCANNER_ADDRESS, bondState: Int = BluetoothDevice.BOND_NONE): BluetoothDevice {
    val device = adapter.getRemoteDevice(address)
    shadowOf(device).setBondState(bondState)
    if (bondState == BluetoothDevice.BOND_BONDED) shadowOf(adapter).setBondedDevices(setOf(device))
    return device
}

fun Fragment.viewOf(id: Int): View = view!!.findViewById<View>(id)!!

fun Fragment.click(id: Int) {
    viewOf(id).performClick()
    idleMain()
}

fun Fragment.text(id: Int): String = (viewOf(id) as TextView).text.toString()

fun Activity.viewOf(id: Int): View = findViewById(id)!!

fun Activity.text(id: Int): String = (viewOf(id) as TextView).text.toString()

/** Answers the activity the screen started for a result last, as that activity would. */
fun Activity.answer(resultCode: Int, data: Intent? = null): Intent {
    val started = shadowOf(this).nextStartedActivityForResult
    shadowOf(this).receiveResult(started.intent, resultCode, data)
    idleMain()
    return started.intent
}

/** Messages of the dialogs now showing (warnings and progress alike). */
fun shownMessages(): List<String> = ShadowDialog.getShownDialogs().filter(Dialog::isShowing).map {
    if (it is ProgressDialog) shadowOf(it).message.toString()
    else it.findViewById<TextView>(android.R.id.message)!!.text.toString()
}

fun string(id: Int): String = app.getString(id)

