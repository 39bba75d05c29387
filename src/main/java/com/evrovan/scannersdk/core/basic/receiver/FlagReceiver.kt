/*
 * Base broadcast receiver holding expected and fired bit flags plus a completion time; the public
 * getters read their fields under the instance lock.
 */
package com.evrovan.scannersdk.core.basic.receiver

import android.content.BroadcastReceiver

//flag 标志接收类
abstract class FlagReceiver(expectedFlags: Int) : BroadcastReceiver() {
    val firedFlags: Int
        get() = synchronized(this) { mFiredFlags }
    val completedTime: Long
        get() = synchronized(this) { mCompletedTime }
    @JvmField
    var mExpectedFlags: Int = 0
    @JvmField
    var mFiredFlags: Int = 0
    @JvmField
    var mCompletedTime: Long = -1L
    init {
        mExpectedFlags = expectedFlags
    }
}
