/*
 * Exercises config commands from start to end. Choosing one sends a query, the scanner's reply is
 * parsed into a dialog of widgets, and submitting the dialog writes the edited values back. Each
 * input widget is also checked on its own. The helpers collect every view of a dialog by a
 * depth-first walk, press the positive button, and wait for the dialog with the expected title
 * once reading is reopened. Every test starts from a new ScannerLink and closes it afterwards.
 */
package com.evrovan.scannersdk.command

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ToggleButton
import com.evrovan.scannersdk.ScannerLink
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.core.scannercommand.command.config.Character.SetCharacter
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyMultipleSingleChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MySingleChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyToggleButton
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKeyCharacter
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextLengthRange
import com.evrovan.scannersdk.idleMain
import com.evrovan.scannersdk.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConfigCommandTest {
    private lateinit var link: ScannerLink

    @Before
    fun setUp() {
        link = ScannerLink()
    }

    @After
    fun tearDown() = link.close()

    /**
     * Returns the most recently created AlertDialog. After a nested list or input dialog opens,
     * that nested dialog is what this returns, not its parent.
     */
    private fun latest(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * Walks depth-first with each parent before its children, so filterIsInstance lists widgets in
     * layout order. The picks by index below rely on that order.
     */
    private fun walk(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: emptyList())

    private fun AlertDialog.views(): List<View> = walk(shadowOf(this).view)

    private fun submit(dialog: AlertDialog) {
        // The positive button runs the submit, and the main looper is then idled so work posted
        // from the click runs before any assertion.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
    }

    /** Waits for the ConfigDialog of the command read back and for reading to be reopened after it. */
    private fun configDialog(title: String, sentBefore: String): AlertDialog {
        // Both checks matter. The title shows the reply was parsed, and the trailing {G1008} shows
        // the read flow finished writing before the dialog is used.
        waitFor("config dialog") { shadowOf(latest()).title == title && link.sent() == "$sentBefore{G1008}" }
        return latest()
    }

    @Test
    fun configCommandIsReadBackIntoConfigDialogAndSubmittedAsBuiltText() {
        link.session.commandController.sendCommand(app, 0, "Config")
        val list = latest()
        shadowOf(list).clickOnItem(shadowOf(list).items.indexOfFirst { it == "Buzzer" })
        // List type 0 holds the config commands. Picking Buzzer sends {1008}, then {G1008}{G1009},
        // then the query {G2351?}.
        waitFor("config read") { link.sent() == "{1008}{G1008}{G1009}{G2351?}" }

        // Reply value 1 starts the single toggle checked; the click below flips it to 0.
        link.feed("{G2351/1}\r\n")
        val dialog = configDialog("Buzzer", "{1008}{G1008}{G1009}{G2351?}")
        dialog.views().filterIsInstance<ToggleButton>().single().performClick()
        submit(dialog)
        // The submitted text is the command with the new value, {G2351/0}, followed by {G1026}.
        // The {G1008} before it is the reopening after the read.
        assertEquals("{1008}{G1008}{G1009}{G2351?}{G1008}{G2351/0}{G1026}", link.sent())
    }

    @Test
    fun templateWithDefaultValuesTakesTheEditedValues() {
        link.session.commandController.sendCommand(app, 1100)
        // The reply carries five slash-separated values, 1/1/0/4/0, one per widget.
        link.feed("{G2371/1/1/0/4/0}\r\n")
        val dialog = configDialog("Code 39", "{G1008}{G1009}{G2371?}")
        // The third toggle (index 2) goes from 0 to 1 and the only text field from 4 to 8. That
        // gives 1/1/1/8/0 in the text sent.
        dialog.views().filterIsInstance<ToggleButton>()[2].performClick()
        dialog.views().filterIsInstance<EditText>().single().setText("8")
        submit(dialog)
        assertEquals("{G1008}{G1009}{G2371?}{G1008}{G2371/1/1/1/8/0}{G1026}", link.sent())
    }

    @Test
    fun inputWidgetsFollowTheirRules() {
        // With range 1 to 240, entering 300 reads back as 240 and an empty field reads back as the
        // lower bound 1.
        val range = MyEditText(app).apply { setEnterType(NumberKey0_9(), TextIntegerRange(1, 240)); setDefaultShowContent("5"); show() }
        val field = range.getView() as EditText
        field.setText("300")
        assertEquals("240", range.getContent())
        field.setText("")
        assertEquals("1", range.getContent())

        val name = MyEditText(app).apply { setEnterType(NumberKeyCharacter(), TextLengthRange(0, 4)); setDefaultShowContent("abcd"); show() }
        val nameField = name.getView() as EditText
        // With a length range of 0 to 4, a fifth character is rejected, so the content stays abcd.
        nameField.setSelection(4)
        nameField.text.insert(4, "e")
        assertEquals("abcd", name.getContent())

        val toggle = MyToggleButton(app).apply { setDefaultSendContent("1"); setDefaultShowContent("1"); show() }
        // Show content 1 starts the toggle checked with content 1; a click unchecks it and the
        // content becomes 0.
        assertEquals(true to "1", (toggle.getView() as ToggleButton).isChecked to toggle.getContent())
        toggle.getView().performClick()
        assertEquals(false to "0", (toggle.getView() as ToggleButton).isChecked to toggle.getContent())

        val single = MySingleChoice(app).apply {
            // Each entry pairs the value sent with the label shown.
            setDefaultChooseData(arrayListOf(arrayListOf("0", "Low"), arrayListOf("1", "High")))
            setDefaultSendContent("0"); setDefaultShowContent("Low"); show()
        }
        single.getView().performClick()
        // The choice dialog opens with the current value, Low at position 0, checked. Picking item
        // 1 shows High and sets the content to 1.
        assertEquals(0, latest().listView.checkedItemPosition)
        shadowOf(latest()).clickOnItem(1)
        assertEquals("High" to "1", (single.getView() as Button).text.toString() to single.getContent())
    }

    @Test
    fun characterLongClickDeletesOrSetsByCode() {
        val chars = MyMultipleSingleChoice(app).apply {
            setDefaultChooseData(SetCharacter.SetArrayList()); setDefaultShowContent("CR LF SP"); show()
        }
        // The shown names CR LF SP stand for carriage return, line feed and space.
        assertEquals("\r\n ", chars.getContent())
        // The character buttons sit two view groups deep inside the widget's view.
        val buttons = (chars.getView() as ViewGroup).let { row -> ((row.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup) }

        // Pressed, held and let go: the long click's dialog alone opens
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(chars.getView())
        val cr = buttons.getChildAt(0)
        cr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Holding for a second before ACTION_UP lets the long press fire. The release must not
        // also count as a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        cr.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idleMain()
        // Item 0 of the long-click menu deletes the character, so CR goes and LF moves to the
        // first button.
        shadowOf(latest()).clickOnItem(0)
        assertEquals("\n ", chars.getContent())

        val lf = buttons.getChildAt(0) as Button
        lf.performLongClick()
        // Item 1 opens an input for a character code. Entering 65 turns the first character into
        // A, both in the content and on the button.
        shadowOf(latest()).clickOnItem(1)
        val byCode = latest()
        (shadowOf(byCode).view as EditText).setText("65")
        submit(byCode)
        assertEquals("A " to "A", chars.getContent() to lf.text.toString())
    }
}
