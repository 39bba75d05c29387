package com.evrovan.scannersdk.core.session.usbhost.basic

/**
 * USB
 *
 */
object UsbHostConsts {
    /** 重力触发方式  */
    const val USB_HOST_TRIGGER_METHOD_GRAVITY = 1
    /** 按键触发方式  */
    const val USB_HOST_TRIGGER_METHOD_BUTTON = 2
}
