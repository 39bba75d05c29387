/*
 * Abstract base for the input widgets, holding the context, the content to send, a title and the
 * text to show first. getContent returns mSendContent unless a subclass overrides it, and both
 * setters below write that same field.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context

abstract class BaseUI

(var myContext: Context) : IBaseUI {
    protected var mSendContent = ""
    protected var mTitle: String? = null//主标题
    protected var mDefaultShowContent: String? = null

    override fun getContent(): String {
        return mSendContent
    }

    protected fun setSendContent(sendContent: String) {
        mSendContent = sendContent
    }

    override fun setDefaultSendContent(sendContent: String) {
        mSendContent = sendContent
    }

    override fun setDefaultShowContent(showContent: String) {
        mDefaultShowContent = showContent
    }


    fun setMyTitle(title: String) {
        this.mTitle = title
    }
}
