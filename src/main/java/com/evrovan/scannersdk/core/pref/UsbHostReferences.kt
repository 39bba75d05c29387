/*
 * Stores USB-host scanner settings (vibration, screen rotation, trigger method and the trigger
 * button's look) as companion properties that read and write BasePreferences under fixed keys.
 * Each getter supplies its own default when the key is absent, and each setter writes straight
 * through with apply.
 */
package com.evrovan.scannersdk.core.pref

import com.evrovan.scannersdk.core.session.usbhost.basic.UsbHostConsts

class UsbHostReferences: BasePreferences() {
    companion object {
        /**
         * These strings are the stored key names; renaming one makes previously saved values
         * unreachable, and that property falls back to its default.
         */
        private const val Key_UsbHost_VibrateTime = "UsbHost_VibrateTime"
        private const val Key_UsbHost_AutoRotateScreen = "UsbHost_AutoRotateScreen"
        private const val Key_UsbHost_Vibrate = "UsbHost_Vibrate"
        private const val Key_UsbHost_ShowTriggerButton = "UsbHost_ShowTriggerButton"

        private const val Key_UsbHost_TriggerMethod = "UsbHost_TriggerMethod"
        private const val Key_UsbHost_TriggerButton_Alpha = "UsbHost_TriggerButton_Alpha"
        private const val Key_UsbHost_TriggerButton_Background = "UsbHost_TriggerButton_Background"
        private const val Key_UsbHost_TriggerButton_TextSize = "UsbHost_TriggerButton_TextSize"

        /**
         * Vibrate Time in Milli Seconds
         */
        var vibrateTime: Long
            get() = BasePreferences.getLong(Key_UsbHost_VibrateTime, 50)
            set(value) = BasePreferences.putLong(Key_UsbHost_VibrateTime, value)

        /**
         * Reads false until set, like the other flags here.
         */
        var isVibrate: Boolean
            get() = BasePreferences.getBoolean(Key_UsbHost_Vibrate)
            set(value) = BasePreferences.putBoolean(Key_UsbHost_Vibrate, value)

        var isAutoRotateScreen: Boolean
            get() = BasePreferences.getBoolean(Key_UsbHost_AutoRotateScreen)
            set(value) = BasePreferences.putBoolean(Key_UsbHost_AutoRotateScreen, value)

        var showTriggerButton: Boolean
            get() = BasePreferences.getBoolean(Key_UsbHost_ShowTriggerButton)
            set(value) = BasePreferences.putBoolean(Key_UsbHost_ShowTriggerButton, value)

        /**
         * Defaults to the button trigger when unset.
         */
        var triggerMethod: Int
            get() = BasePreferences.getInt(Key_UsbHost_TriggerMethod, UsbHostConsts.USB_HOST_TRIGGER_METHOD_BUTTON)
            set(value) = BasePreferences.putInt(Key_UsbHost_TriggerMethod, value)

        /**
         * Alpha, background and text size each default to 100 when unset, and setters store
         * whatever value they are given without a range check.
         */
        var triggerButtonAlpha: Int
            get() = BasePreferences.getInt(Key_UsbHost_TriggerButton_Alpha, 100)
            set(value) = BasePreferences.putInt(Key_UsbHost_TriggerButton_Alpha, value)

        var triggerButtonBackground: Int
            get() = BasePreferences.getInt(Key_UsbHost_TriggerButton_Background, 100)
            set(value) = BasePreferences.putInt(Key_UsbHost_TriggerButton_Background, value)

        var triggerButtonTextSize: Int
            get() = BasePreferences.getInt(Key_UsbHost_TriggerButton_TextSize, 100)
            set(value) = BasePreferences.putInt(Key_UsbHost_TriggerButton_TextSize, value)

    }
}
