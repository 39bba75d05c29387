/*
 * Holds the values returned by the IInputBase getters, set by one of three constructors, by
 * sendContent, or by subclass init blocks.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.Input

open class InputBase: IInputBase {
    /**
     * Only the three- and four-argument constructors set this, so with the two-argument one it
     * stays unset until a subclass assigns it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mShowContent: String

    private var mSendContent:String=""

    private var mConfigDescribing:String=""

    override fun getShowContent(): String {
        return this.mShowContent
    }

    override fun getSendContent(): String {
        return this.mSendContent
    }

    override fun getConfigDescription(): String {
        return this.mConfigDescribing
    }

    /**
     * Stays 0 unless the four-argument constructor or a subclass sets it.
     */
    var mInputUI:Int=0

    override fun getInputUI(): Int {
        return mInputUI
    }

    /**
     * Only the command to send changes; the shown text keeps its earlier value.
     */
    override fun sendContent(value:String) {
        mSendContent=value
    }

    constructor(sendContent: String, configDescription: String){
        this.mSendContent = sendContent
        this.mConfigDescribing = configDescription
    }

    constructor(sendContent: String, configDescribing: String, showContent:String){
        this.mSendContent = sendContent
        this.mConfigDescribing = configDescribing
        this.mShowContent = showContent
    }

    constructor(sendContent: String, configDescribing: String, inputUI:Int, showContent:String){
        this.mSendContent = sendContent
        this.mConfigDescribing = configDescribing
        this.mShowContent = showContent
        this.mInputUI = inputUI
    }
}
