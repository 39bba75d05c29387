/*
 * Base for scanner commands. The context constructor reads the current model, sets the display
 * name, then lets the subclass set up the command for that model. Inputs gathered in sendConfig
 * are shared with subclasses.
 */
package com.evrovan.scannersdk.core.scannercommand.command.basic

import android.content.Context

import com.evrovan.scannersdk.core.basic.data.ScannerModelData
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputBase

abstract class ScannerCommand : IScannerCommand {
    override var displayName = ""
    override var commandText = ""

    val sendConfig: ArrayList<IInputBase> = ArrayList()
    lateinit var context: Context
    var mCurrentModel = 0

    constructor()
    /**
     * The context is assigned first because subclasses read it in initDisplayName and in the model
     * setup that follows.
     */
    constructor(context: Context) {
        this.context = context
        mCurrentModel = ScannerModelData.getModel(context)
        initDisplayName()
        initModel()

    }

    // Model 0 is the M300, model 1 the M500; other models get no command setup
    private fun initModel() {
        when (mCurrentModel) {
            0 -> {
                initM300()
            }
            1 -> {
                initM500()
            }
        }
    }

    abstract fun initDisplayName()
    abstract fun initM300()
    abstract fun initM500()
}
