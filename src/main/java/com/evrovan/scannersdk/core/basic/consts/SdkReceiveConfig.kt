/*
 * Process-wide receive settings held in one object: a charset choice plus flags for hex display,
 * broadcasting and logging that any caller can read or change.
 */
package com.evrovan.scannersdk.core.basic.consts

object SdkReceiveConfig {
    const val CHARSET_AUTO:Int=0; const val CHARSET_GB2312:Int=1; const val CHARSET_UTF8:Int=2; const val CHARSET_Unicode:Int=3;
    const val CHARSET_GBK: Int= 4; const val CHARSET_BIG5:Int=5; const val CHARSET_SJIS:Int=6; const val CHARSET_EUC_JP:Int=7;
    const val CHARSET_EUC_KR:Int=8

    /**
     * Holds one of the CHARSET_* codes.
     */
    var currentCharsetCode:Int=CHARSET_AUTO
    var isPresentHex=false //hid时，是否转换16进制
    var sendBroadcast=true
    var logDataTransaction= false //是否打印到通讯日志中

    var isAddChar=false
    /**
     * Indexed by the CHARSET_* codes, so charsetJavaName[CHARSET_GBK] (4) gives "GBK".
     */
    val charsetJavaName:Array<String> = arrayOf("Auto", "GB2312", "UTF-8", "Unicode", "GBK", "BIG5", "SJIS", "EUC_JP", "EUC_KR")
}
