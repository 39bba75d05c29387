/*
 * Integer codes for the widgets; ShowContent, 1, is the index that each choice row's display
 * string is read from.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

object BaseUIConstant {
    /**
     * 发送内容
     */
    val sendContent = 0
    /**
     * 显示内容
     */
    var ShowContent = 1

    /****
     * 发送或显示数据
     */
    val toggleButton = 0
    var spinner = 1

    //字符键入
    var editText = 3
    //多选列表
    var multipleChoice = 4
    //单选列表
    var singleChoice = 5
    var multipleSingleChoice = 6
}
