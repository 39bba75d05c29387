package com.evrovan.scanner.settings

import android.app.Dialog
import android.provider.Settings
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import com.evrovan.scanner.R
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.idleMain
import com.renmemex.ui.settings.MainSettingsActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

/** What Android stores as the default input method once the user picks this keyboard. */
const val THIS_KEYBOARD = "com.evrovan.android.renmemex/com.evrovan.scanner.keyboard.ScannerKeyboardService"

fun makeThisKeyboardDefault() {
    Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, THIS_KEYBOARD)
}

/** The settings host as the launcher's Done opens it, with the overlay permission granted. */
fun openSettingsHost(canDrawOverlays: Boolean = true): MainSettingsActivity {
    ShadowSettings.setCanDrawOverlays(canDrawOverlays)
    val host = Robolectric.buildActivity(MainSettingsActivity::class.java).setup().get()
    idleMain()
    return host
}

/** The fragment the host shows now. */
val MainSettingsActivity.shown: Fragment
    get() {
        idleMain()
        supportFragmentManager.executePendingTransactions()
        return supportFragmentManager.findFragmentById(R.id.main_ui_content)!!
    }

fun <V : View> Fragment.find(id: Int): V = view!!.findViewById<V>(id)!!

/** The message of the dialog shown last. */
val latestDialogMessage: CharSequence?
    get() = ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)
        ?.findViewById<TextView>(android.R.id.message)?.text
