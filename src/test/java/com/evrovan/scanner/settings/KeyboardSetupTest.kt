/*
 * Tests the first-run keyboard setup activity. It covers the enable and switch buttons, how the
 * activity reacts once this keyboard is enabled and then made the default, and the permission
 * request made at launch. A custom InputMethodManager shadow counts picker calls. pollOnce
 * advances the main looper's clock so the activity's periodic checks run.
 */
package com.evrovan.scanner.settings

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.evrovan.scanner.R
import com.evrovan.scanner.keyboard.ScannerKeyboardService
import com.evrovan.scannersdk.app
import com.renmemex.ui.init.KeyboardConfigActivity
import com.renmemex.ui.settings.MainSettingsActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInputMethodManager
import java.time.Duration

/** Counts the input-method pickers shown, which Android's own shadow does not. */
@Implements(InputMethodManager::class)
class PickerCountingInputMethodManager : ShadowInputMethodManager() {
    var pickersShown = 0

    @Implementation
    protected fun showInputMethodPicker() {
        pickersShown++
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PickerCountingInputMethodManager::class])
class KeyboardSetupTest {
    /**
     * A getter, so each use fetches the service from the application again.
     */
    private val imm get() = app.getSystemService(InputMethodManager::class.java)

    /**
     * setup() drives the activity through creation to resume, so work done at launch, such as the
     * permission request, has already run.
     */
    private fun launch() = Robolectric.buildActivity(KeyboardConfigActivity::class.java).setup().get()

    private fun KeyboardConfigActivity.button(id: Int) = findViewById(id) as TextView

    /**
     * Advances the main looper's clock by 500 ms and runs every task that falls due in that time.
     */
    private fun pollOnce() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun setupButtonsAndMoveOnOnceDefault() {
        val setup = launch()
        val screen = shadowOf(setup)

        setup.button(R.id.btnEnableKeyboard).performClick()
        // The enable button opens the system input-method settings for a result, using the
        // activity's request code.
        val settings = screen.nextStartedActivityForResult
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.action)
        assertEquals(KeyboardConfigActivity.REQUEST_ACCESS_PERMISSION, settings.requestCode)
        // Cleared so that the assertNull further down only sees activities started after this
        // point.
        screen.clearNextStartedActivities()

        setup.button(R.id.btnSwitchToKeyboard).performClick()
        // One click of the switch button shows the picker exactly once.
        assertEquals(1, Shadow.extract<PickerCountingInputMethodManager>(imm).pickersShown)

        // The user turns the keyboard on: the next poll marks the enable button
        shadowOf(imm).setEnabledInputMethodInfoList(listOf(
            InputMethodInfo(app.packageName, ScannerKeyboardService::class.java.name, "Scanner", null)))
        // Enabled but not yet the default: the button is disabled and relabelled, the activity
        // stays open and starts nothing.
        pollOnce()
        val enable = setup.button(R.id.btnEnableKeyboard)
        assertFalse(enable.isEnabled)
        assertEquals(app.getString(R.string.keyboard_enabled), enable.text)
        assertFalse(setup.isFinishing)
        assertNull(screen.nextStartedActivity)

        // ...and makes it the default: the poll moves on by itself
        makeThisKeyboardDefault()
        pollOnce()
        // Once this keyboard is the default, the activity starts the main settings, finishes, and
        // disables the switch button.
        assertEquals(MainSettingsActivity::class.java.name, screen.nextStartedActivity.component!!.className)
        assertTrue(setup.isFinishing)
        assertFalse(setup.button(R.id.btnSwitchToKeyboard).isEnabled)
    }

    @Test
    fun permissionsAskedAtStartRefusalClosesAndDoneOpensSettings() {
        val setup = launch()
        // The request was already made during setup(), with both permissions in this order.
        val asked = shadowOf(setup).lastRequestedPermission
        assertEquals(KeyboardConfigActivity.REQUEST_ACCESS_PERMISSION, asked.requestCode)
        assertArrayEquals(arrayOf(ACCESS_COARSE_LOCATION, CAMERA), asked.requestedPermissions)

        val permissions = arrayOf(ACCESS_COARSE_LOCATION, CAMERA)
        // With every permission granted, the activity stays open.
        setup.onRequestPermissionsResult(0, permissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertFalse(setup.isFinishing)
        // One refusal out of the two is enough to finish the activity.
        setup.onRequestPermissionsResult(0, permissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertTrue(setup.isFinishing)

        // Granted already: nothing is asked
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, CAMERA)
        val again = launch()
        assertNull(shadowOf(again).lastRequestedPermission)

        // Done starts the main settings and finishes the setup activity.
        again.button(R.id.btnDone).performClick()
        assertEquals(MainSettingsActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }
}
