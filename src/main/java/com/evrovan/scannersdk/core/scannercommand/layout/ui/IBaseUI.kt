/*
 * Contract for an input widget: show() fills the view, getView() returns it and getContent() gives
 * the value to send.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.view.View

interface IBaseUI {
    fun show()
    fun getContent(): String
    //设置默认发送的值，如果自己没有设置get的内容，返回这个值，否则返回自己的内容


    fun setDefaultSendContent(sendContent: String)

    //设置默认显示的值，如果自己没有设置getText的内容，返回这个值，否则返回自己的内容
    fun setDefaultShowContent(showContent: String)

    fun getView(): View//返回界面
}
