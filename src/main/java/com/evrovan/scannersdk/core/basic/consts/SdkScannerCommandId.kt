package com.evrovan.scannersdk.core.basic.consts

object SdkScannerCommandId {
    /**
     * Function commands use 11–19 and 120–121.
     */
    const val F_StartScan =11 //触发（开始扫码）
    const val F_CloseHibernate =12//关闭休眠
    const val F_CloseRead =13//关闭读码
    const val F_OpenRead =14//开启读码
    const val F_DefaultSetting =15//恢复出厂设置
    const val F_ChargeFast =16//快速充电
    const val F_ChargeNormal =17//普通充电
    const val F_StopScan =18//停止扫码
    const val F_WakeUp =19//唤醒设备

    const val F_StartFirmwareUpgrade =120 //开始固件升级
    const val F_CompletedFirmwareUpgrade =121//固件升级完成

    /**
     * Setting commands use 1001–1016.
     */
    const val SetSleepTime=1001//设置休眠时间
    const val SetSPPBluetoothName=1002//设置SPP模式蓝牙名称
    const val SetHIDBluetoothName=1003//设置HID模式蓝牙名称
    const val SetPostambleCharacter=1004//设置结尾字符
    const val SetPreambleCharacter=1005//设置开头字符
    const val SetOutputMode=1006//设置输出接口
    const val SetLED=1007//设置指示灯
    const val SetBuzzer=1008         // 设置蜂鸣器（响、静音）
    const val SetNoReadOutput=1009   //设置无码输出内容
    const val SetTriggerMode=1010 //  设置触发方式
    const val SetNoDecodeTimeOut=1011 // 设置无码超时时间
    const val SetTTR=1012//设置重复读码间隔
    const val SetDecodesBeforeOutput=1013 // 设置读码多少次输出
    const val SetVolume = 1014//设置音量
    const val SetUSBSleepTime=1015//设置USB休眠时间
    const val SetUploadBattery=1016//设置上传电池信息

    /**
     * Query commands use 101–110, between the function and setting ranges.
     */
    const val GetCipher=101//获取密码
    const val GetScanerID=102//获取扫描器编号
    const val GetBattery=103//获取电池电量
    const val GetVersion=104//获取版本信息

    const val GetCharge=105 //获取充电模式
    const val GetUsbSleep=106 //获取usb 休眠时间
    const val GetUploadBattery=107 //获取是否上传电池

    const val GetDeviceInfo =110 //获取设备信息

    /**
     * Symbology ids start at 1100, clear of the ranges above.
     */
    const val Code39=1100
    const val Code128=1101
    const val Codabar=1102
    const val Interleaved2of5=1103
    const val UPCEAN=1104

}
