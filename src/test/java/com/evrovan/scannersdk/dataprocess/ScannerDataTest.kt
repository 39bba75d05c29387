/*
 * Feeds raw bytes through a ScannerLink and checks how the data path turns them into app data.
 * Lines pass on with their CRLF, and bracketed battery frames are split off into a battery event
 * and broadcast. Text is decoded by charset detection or by the fixed charset in SdkReceiveConfig,
 * and hex mode shows the bytes as hex. tearDown restores the two static receive settings, because
 * they outlive the link and would change every later test.
 */
package com.evrovan.scannersdk.dataprocess

import com.evrovan.scannersdk.ScannerLink
import com.evrovan.scannersdk.broadcasts
import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.support.encoding.EncodingUtils
import com.evrovan.scannersdk.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.charset.Charset

@RunWith(RobolectricTestRunner::class)
class ScannerDataTest {
    private lateinit var link: ScannerLink

    @Before
    fun setUp() {
        link = ScannerLink()
    }

    @After
    fun tearDown() {
        link.close()
        SdkReceiveConfig.currentCharsetCode = SdkReceiveConfig.CHARSET_AUTO
        SdkReceiveConfig.isPresentHex = false
    }

    private fun scan(text: String, charset: String, expected: String) {
        // CRLF is appended as plain bytes after the encoded text, so only the text itself tests
        // the charset.
        link.feed(text.toByteArray(Charset.forName(charset)) + "\r\n".toByteArray())
        waitFor("data $expected") { link.data.toString() == expected }
    }

    @Test
    fun linesBatteryFramesAndAutoCharsetReachTheApp() {
        // One feed holds a battery frame and then a line. The frame is removed, and only 12345
        // with its CRLF becomes data.
        link.feed("[G1066/3900mV/85%]12345\r\n")
        scan("中文", "GBK", "12345\r\n中文\r\n")

        assertEquals(listOf("battery:3900mV:85%"), link.events.filter { it.startsWith("battery") })
        val battery = broadcasts(SdkBroadcastConfig.getBatteryDataAction).single()
        assertEquals("3900mV", battery.getStringExtra(SdkBroadcastConfig.GetBatteryVoltageData))
        assertEquals("85%", battery.getStringExtra(SdkBroadcastConfig.GetBatteryPercentageData))
        // Joined over all data broadcasts, the GetData extras equal what link.data holds.
        val lines = broadcasts(SdkBroadcastConfig.getDataAction).joinToString("") { it.getStringExtra("GetData")!! }
        assertEquals("12345\r\n中文\r\n", lines)
    }

    @Test
    fun charsetAndHexFollowTheReceiveConfig() {
        scan("テスト", "Shift_JIS", "テスト\r\n")
        // Auto takes these GBK bytes for Shift_JIS; the fixed charset decodes them right.
        SdkReceiveConfig.currentCharsetCode = SdkReceiveConfig.CHARSET_GBK
        scan("商品", "GBK", "テスト\r\n商品\r\n")
        SdkReceiveConfig.isPresentHex = true
        // In hex mode, A followed by CRLF shows as 410D0A: the bytes 0x41, 0x0D and 0x0A in
        // upper-case hex with no separators.
        scan("A", "US-ASCII", "テスト\r\n商品\r\n410D0A")
    }

    @Test
    fun namesAreReadAsTextInTheirGuessedEncoding() {
        // Finds the CJK character in UTF-8 bytes mixed with ASCII; an accented Latin word does not
        // count as Japanese.
        assertTrue(EncodingUtils.hasChineseCharacter("a中".toByteArray()))
        assertFalse(EncodingUtils.hasJapaneseCharacter("Café".toByteArray()))
        // An accented Latin name counts as Western, and a name of Han characters as CJK.
        assertEquals(EncodingUtils.FullNameStyle.WESTERN, EncodingUtils.guessFullNameStyle("José".toByteArray()))
        assertEquals(EncodingUtils.FullNameStyle.CJK, EncodingUtils.guessFullNameStyle("王小明".toByteArray()))
    }

    @Test
    fun aStoppedUnitReportsItselfDestroyed() {
        val unit = link.session.commController.dataProcessUnit
        assertFalse(unit.isDestroyed())
        unit.dispose()
        // isDestroyed may turn true only some time after dispose, so the test waits for it rather
        // than checking at once.
        waitFor("unit stopped") { unit.isDestroyed() }
    }

    @Test
    fun bracketsThatAreNoBatteryFrameStayData() {
        // A G1066 frame without the voltage and percentage fields, and an unrelated bracketed
        // text, both pass through as data and give no battery event.
        link.feed("[G1066/full]\r\n[ABCDEFGH]\r\n")
        waitFor("data") { link.data.toString() == "[G1066/full]\r\n[ABCDEFGH]\r\n" }
        assertEquals(emptyList<String>(), link.events.filter { it.startsWith("battery") })
    }
}
