package com.evrovan.scannersdk.core.scannercommand.layout.ui

/**
 * SendContent and ShowContent are indices into each option row of BaseChooseUI data.
 */
object BaseUIConstant {
    /**
     * 发送内容
     */
    val SendContent = 0
    /**
     * 显示内容
     */
    var ShowContent = 1

    /****
     * 发送或显示数据
     */
    val ToggleButton = 0
    var Spinner = 1

    //字符键入
    var EditText = 3
    //多选列表
    var MultipleChoice = 4
    //单选列表
    var SingleChoice = 5
    var MultipleSingleChoice = 6
}
