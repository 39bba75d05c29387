package com.evrovan.scannersdk.core.command_new.basic

/**
 * Mixes two kinds of identifier: String constants whose value repeats their own name, and Int
 * codes in 1003-1016 and 1100-1104. The two kinds are not interchangeable, and no two Int codes
 * here are equal.
 */
object SdkScannerCommands {
    /**
     * 获取设备信息 GetDeviceInfo()
     */
    const val GetDeviceInfo = "GetDeviceInfo"

    /**
     * //打开闪灯 OpenRead()
     */
    const val OpenRead = "OpenRead"

    /**
     * //关闭闪灯 CloseRead()
     */
    const val CloseRead = "CloseRead"

    /**
     * //开始 StartScan()
     */
    const val StartScan = "StartScan"

    /**
     * 开始连接升级 StartFirmwareUpgrade()
     */
    const val StartFirmwareUpgrade = "StartFirmwareUpgrade"

    /**
     * 完成连接升级 CompletedFirmwareUpgrade()
     */
    const val CompletedFirmwareUpgrade = "CompletedFirmwareUpgrade"

    /**
     * 关闭休眠 CloseHibernate()
     */
    const val CloseHibernate = "CloseHibernate"

    /**
     * 设置休眠时间命令 SetSleepTime(seconds)[0,0XFFFFFF]
     */
    const val SetSleepTime = "SetSleepTime"

    /**
     * 获取设备充电状态 GetChargeState()
     */
    const val GetChargeState = "GetChargeState"

    /**
     * 获取电池电量信息 GetBatteryInfo()
     */
    const val GetBatteryInfo = "GetBatteryInfo"

    //SetBuzzer(1)
    const val SetBuzzer = 1008

    /**
     * 设置无码输出模式 SetNoReadOutput(1)
     */
    const val SetNoReadOutput = 1009

    //SetTriggerMode(1)
    const val SetTriggerMode = 1010

    //SetNoDecodeTimeOut(0,150)
    const val SetNoDecodeTimeOut = 1011

    //SetTTR(0,200)
    const val SetTTR = 1012

    /**
     * 设置无读码输出之前的解码次数
     */
    const val SetDecodesBeforeOutput = 1013

    /**
     * 获取数据密钥
     */
    const val GetCipher = "GetCipher"

    /**
     * 设置充电模式 NormalChargingMode()
     */
    const val NormalChargingMode = "NormalChargingMode"

    /**
     * 设置充电模式 FastChargingMode()
     */
    const val FastChargingMode = "FastChargingMode"

    /**
     * 开启/关闭指示灯 SetLED(1,1)
     *
     * @param enable 状态，0=关,1=开
     * @param type     类型0=自定义状态，1=开机，2=关机，3=成功，4=失败，5=解码成功，6=接收数据成功，7=接收数据失败，8=保留其他扩展
     */
    const val SetLED = 1007

    /**
     * 开启/关闭HID 蓝牙名称
     * @param enable 是否开启 0=开启，1=关闭
     * @param info   名称
     * @param flag   true  前缀 false 后缀
     */
    const val SetHIDBluetoothName = 1003

    /**
     * 开启关闭SPP蓝牙名称
     *
     * @param enable 是否开启
     * @param info   名称
     */
    const val SetSPPBluetoothName = "SetSPPBluetoothName"

    /**
     * 增加/删除结束字符
     */
    const val SetPostambleCharacter = 1004

    /**
     * 增加/删除头字符
     */
    const val SetPreambleCharacter = 1005

    /**
     * Symbology codes run from 1100 to 1104, above the 1003-1016 range used by the setting codes.
     */
    const val Code39 = 1100
    const val Code128 = 1101
    const val Codabar = 1102
    const val Interleaved2of5 = 1103
    const val UPCEAN = 1104

    /**
     * 自动休眠时间时间(无条形码通讯动作) 【10-255】 间隔10
     */
    const val SetUSBSleepTime = 1015

    /**
     * Read counterpart of the Int SetUSBSleepTime, but a String like the other Get commands.
     */
    const val GetUsbSleepTimeout = "GetUsbSleepTimeout"

    /**
     * 设置设备音量 0 关闭 1 高 2 低
     */
    const val SetVolume = 1014

    /**
     * 设置上传电政信息间隔 秒 <=0关闭功能
     *
     *
     * value 10-> 255
     */
    const val GetUploadBatteryDataInterval = "GetUploadBatteryDataInterval"
    /**
     * Int setter paired with the String getter above; per that comment, values run from 10 to 255
     * seconds, and 0 or less turns the upload off.
     */
    const val SetUploadBattery = 1016

    //恢复默认设置 ResetAllSetting()
    const val ResetAllSetting = "ResetAllSetting"

    const val SetOutputMode = 1006

    const val GetHardwareID = "GetHardwareID"
}
