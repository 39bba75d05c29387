package com.evrovan.scanner.settings

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.evrovan.scanner.R
import com.evrovan.scannersdk.waitFor
import com.renmemex.ui.settings.AboutAnySoftKeyboardFragment
import com.renmemex.ui.settings.AboutAnySoftKeyboardFragment.AdditionalSoftwareLicensesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AboutPageTest {
    @Test
    fun versionYearDemoKeyboardTintedLinkAndLicencesLink() {
        val host = openSettingsHost()
        val about = host.shown as AboutAnySoftKeyboardFragment
        assertEquals("Version 1.0 (1)", about.find<TextView>(R.id.about_app_version).text.toString())
        assertEquals("Copyright © ${Calendar.getInstance().get(Calendar.YEAR)}",
            about.find<TextView>(R.id.about_copyright).text.toString())

        // The scanner keyboard, laid out in the demo view: a row of digits and a row of DEL, SPACE, ENTER
        val keys = about.mDemoAnyKeyboardView.keyboard.keys
        assertEquals(listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "DEL", "SPACE", "ENTER"),
            keys.map { it.label.toString() })

        // The link takes the demo keyboard's main colour, 200 of 255 opaque
        val link = about.find<TextView>(R.id.ask_gplus_link)
        // waitFor idles the main looper in 10 ms steps for up to 5 s until the background is a
        // ColorDrawable, so a tint applied after setup is still caught.
        waitFor("palette tint") { link.background is ColorDrawable }
        assertEquals(200, Color.alpha((link.background as ColorDrawable).color))

        val legal = about.find<TextView>(R.id.about_legal_stuff_link)
        // Collects every ClickableSpan across the whole text, from index 0 to its length.
        val spans = (legal.text as Spanned).getSpans(0, legal.text.length, ClickableSpan::class.java)
        // single() fails on zero or several spans, so the legal text must carry exactly one link;
        // its onClick is called directly instead of through a touch.
        spans.single().onClick(legal)
        assertTrue(host.shown is AdditionalSoftwareLicensesFragment)
        // The licences screen also sets the host's title to its string resource.
        assertEquals(host.getString(R.string.about_additional_software_licenses), host.title)
        // Back pops the licences screen off the back stack, so the about screen is shown again.
        host.onBackPressed()
        assertTrue(host.shown is AboutAnySoftKeyboardFragment)
    }
}
