/*
 * Adds a list of choices to InputBase, where each choice is an inner list of strings that
 * showArrayList returns.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.Input

open class InputChoose: InputBase, IInputChoose {

    /**
     * The two-argument constructor leaves this unset, so a subclass must assign it before
     * showArrayList is called, or the call throws.
     */
    lateinit var mArrayList:ArrayList<ArrayList<String>>

    constructor(sendContent: String, configDescribing: String):super(sendContent, configDescribing){}

    override fun showArrayList(): ArrayList<ArrayList<String>> {
        return this.mArrayList
    }

    constructor(
        sendContent: String,
        configDescribing: String,
        arrayList: ArrayList<ArrayList<String>>,
    ):super(sendContent, configDescribing) {
        this.mArrayList = arrayList
    }

    constructor(sendContent: String, configDescribing: String, showContent:String, arrayList: ArrayList<ArrayList<String>>):super(sendContent, configDescribing, showContent){
        this.mArrayList = arrayList
    }

    /**
     * Passes the UI kind and shown text up to InputBase before storing the choices.
     */
    constructor(sendContent: String, configDescribing: String, inputUI:Int, showContent:String, arrayList: ArrayList<ArrayList<String>>):super(sendContent, configDescribing, inputUI, showContent){
        this.mArrayList = arrayList
    }
}
