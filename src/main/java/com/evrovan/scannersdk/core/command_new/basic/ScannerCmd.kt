/*
 * Describes one scanner command: its name, the text to send, whether a reply is expected, device
 * filters and input fields.
 */
package com.evrovan.scannersdk.core.command_new.basic

import android.content.Context

import com.evrovan.scannersdk.core.basic.data.ScannerModelData
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputBase

import java.util.ArrayList

class ScannerCmd {
    var name = ""
    var label = ""
    var deviceTypes = "Bluetooth"
    var deviceModels = ""
    var commandText = ""
    var hasResponse = false
    /*
    * 是否显示在命令列表中
    * */
    var showOnList = true
    var configCommandInputs = arrayListOf<IInputBase>()
    lateinit var mContext: Context
    var mCurrentModel = 0

    constructor() {}

    /**
     * The no-arg constructor leaves lateinit mContext unset, so reading it then throws; this one
     * sets it and loads mCurrentModel from ScannerModelData.
     */
    constructor(context: Context) {
        mContext = context
        mCurrentModel = ScannerModelData.getModel(mContext)
    }
}
