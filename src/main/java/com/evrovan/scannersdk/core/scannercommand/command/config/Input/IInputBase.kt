/*
 * Describes one configuration input: the text shown in the UI, the command to send, a description,
 * and the UI kind that edits it, with sendContent replacing the command.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.Input

interface IInputBase {
    /**
     * 主功能UI显示的内容
     */
    fun getShowContent(): String

    /**
     * 发送的配置(指令)
     */
    fun getSendContent(): String

    /**
     * 配置描述(主功能名称)
     */
    fun getConfigDescription(): String

    /**
     * 赋值发送的配置(指令)
     */
    fun sendContent(value:String)

    /**
     * 获取InputUI
     */
    fun getInputUI():Int

}
