package com.evrovan.scannersdk.core.session.usbhost.connect.deviceids

/**
 * CP2130 相关定义
 *
 */

object CP2130Ids {

    /**
     * 设备信息对象
     */
    class ConcreteDevice(
        /** 厂商ID  */
        var vendorId: Int,
        /** 产品ID  */
        var productId: Int
    )

    /**
     * 所有支持的类型
     */

    val cp2130Devices = arrayOf(ConcreteDevice(4292, 34720))

    /**
     * 判断是否支持
     *
     * @param vendorId  vendorId
     * @param productId productId
     * @return 结果
     */
    fun isDeviceSupported(vendorId: Int, productId: Int): Boolean {
        /**
         * A device is supported only when both vendor ID and product ID match one entry.
         */
        for (i in cp2130Devices) {
            if (i.vendorId == vendorId && i.productId == productId) {
                return true
            }
        }
        return false
    }
}
