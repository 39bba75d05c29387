/*
 * Filters a stream of received text chunks, holding back battery reports framed by square brackets
 * and passing other text through. processData keeps state between calls in isShow and
 * mBatteryInfo, so chunks must reach one instance in order. A chunk that is exactly "[" starts
 * buffering, and a "]" ends it. Reports that match go to batteryDataListener as voltage and
 * percentage strings.
 */
package com.evrovan.scannersdk.core.basic.data

import java.util.regex.Pattern

class ScannerReceivedData {

    companion object {
        private var battery_data_start_symbol = "["
        private var battery_data_end_symbol = "]"
    }

    interface BatterDataListener{
        fun onBatteryPercentageChange(voltage:String,percentage:String)
    }
    /**
     * False while a bracketed frame is being buffered.
     */
    private var isShow: Boolean = true
    private var mBatteryInfo: String = ""

    var batteryDataListener: BatterDataListener?=null

    // Collects battery info framed by the start/end symbols and reports it to the listener;
    // anything else is passed through.
    fun processData(data: String): String {
        var tmpData: String = ""
        // Only a chunk that is exactly "[" opens a frame; a "[" inside a longer chunk is passed
        // through unchanged.
        if (data == battery_data_start_symbol) {
            isShow = false
            mBatteryInfo = mBatteryInfo + data
            return ""
        }
        if (!isShow && data == battery_data_end_symbol) {
            mBatteryInfo = mBatteryInfo + data
            isShow = true

            if (batteryDataListener != null) {
                try {
                    // For "[G1066/3900mV/85%]" the listener gets "3900mV" and "85%", units
                    // included; the percentage must have two or three digits.
                    val p = Pattern.compile("^\\[G1066/(\\d*mV)/(\\d{2,3}%)\\]$")
                    val m = p.matcher(mBatteryInfo)
                    if (m.find()){
                        batteryDataListener!!.onBatteryPercentageChange(
                            m.group(1), m.group(2)
                        )
                    }else{
                        // A frame that fails the pattern is returned as ordinary text, so it is
                        // not dropped.
                        isShow = true
                        tmpData = mBatteryInfo
                        mBatteryInfo = ""
                        return tmpData
                    }
                } catch (e: Exception) {
                }
            }
            mBatteryInfo = ""
            return tmpData
        } else if (!isShow) {
            mBatteryInfo = mBatteryInfo + data
            // && binds tighter than ||. The buffer is flushed once it is longer than the
            // six-character prefix and does not start with it, or when a line-break chunk arrives.
            if (mBatteryInfo.length > 6 && !mBatteryInfo.startsWith("[G1066")
                || data == "\n" || data == "\r"
            ) {
                isShow = true
                tmpData = mBatteryInfo
                mBatteryInfo = ""
                return tmpData
            }
            return tmpData
        }
        // Outside a frame, including a stray "]", the chunk is returned unchanged.
        return data
    }
}
