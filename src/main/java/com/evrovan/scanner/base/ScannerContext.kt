/*
 * Holds process-wide scanner constants and mutable flags in a singleton. These cover log file
 * paths under the external storage root, scanner type codes, message codes, broadcast action names
 * and intent extra keys. It also owns a lazily created AppSettings, and initAppSettings must
 * create it before anything reads appSettings.
 */
package com.evrovan.scanner.base

import android.content.Context
import android.os.Environment

object ScannerContext {
    //region App Shared object
    val MAIN_FOLDER = Environment.getExternalStorageDirectory().toString() + "/EvrovanKeyboard"
    val LOG_FOLDER = "$MAIN_FOLDER/logs/"
    /**
     * Each log path carries a %s placeholder that callers must format before use; all of them sit
     * in LOG_FOLDER, which already ends in a slash.
     */
    val LOG_FILE = LOG_FOLDER + "log_%s.txt"
    val SCANNER_LOG_FILE = LOG_FOLDER + "log_scanner_%s.txt"
    val LOG_FILE_SDK = LOG_FOLDER + "log_sdk_%s.txt"
    //endregion
    //region App Constant

    const val SCANNER_TYPE_NONE = 0
    //Bluetooth
    const val SCANNER_TYPE_BLUETOOTH = 10
    //Evrovan 4 USB Host
    const val SCANNER_TYPE_USB_HOST = 20
    //endregion

    //region App Message
    val MESSAGE_HIDE_KEYBOARD = 10
    val MESSAGE_SEND_KEY = 20
    val MESSAGE_SHOW_WARNING = 30
    val MESSAGE_CONNECT_BLUETOOTH = 40
    //endregion

    //region App Action
    val ACTION_ENABLE_KEYBOARD = "esKeyboard.intent.action.enable.keyboard"
    val ACTION_DISABLE_KEYBOARD = "esKeyboard.intent.action.disable.keyboard"
    val ACTION_GS_SUSPEND_SCAN = "esKeyboard.intent.action.usb.suspendscan"
    val ACTION_GS_RESUME_SCAN = "esKeyboard.intent.action.usb.resumescan"
    val ACTION_GS_BATTERY_USAGE = "evrovan.intent.action.battery.usage"
    val ACTION_GS_GET_READ_DATA = "evrovan.intent.action.usb.readdata"
    val ACTION_CONNECT_BLUETOOTH = "esKeyboard.intent.action.bluetooth.connect"
    val ACTION_CONNECT_SCANNER = "esKeyboard.intent.action.scanner.connect"
    val ACTION_SCANNER_CONNECT_RESPONSE = "esKeyboard.intent.action.bluetooth.connected"
    val ACTION_SEND_BLUETOOTH_CMD = "esKeyboard.intent.action.bluetooth.sendcmd"
    const val ACTION_SCANNER_DATA_RECEIVED = "evrovan.keyboard.intent.action.scanner.data"
    const val ACTION_SCANNER_RAW_DATA_RECEIVED = "evrovan.keyboard.intent.action.scanner.data.raw"
    const val ACTION_SCANNER_COMMAND_CALLBACK = "evrovan.keyboard.intent.action.scanner.command.callback"
    const val ACTION_SCANNER_COMMAND_NORESPONSE = "evrovan.keyboard.intent.action.scanner.command.no.response"
    const val ACTION_SCANNER_BATTERY_DATA_RECEIVED =
        "evrovan.keyboard.intent.action.scanner.battery.data"
    //endregion

    //region App Intent Extras
    val EXTRA_BATTERY_USAGE = "BatteryUsage"
    val EXTRA_READ_DATA = "GetReadData"
    val EXTRA_READ_NAME = "GetReadName"
    val EXTRA_SCANNER_TYPE = "ScannerType"
    val EXTRA_BLUETOOTH_SCANNER_ADDRESS = "BlueScannerAddress"
    val EXTRA_SUCCESS = "Success"
    val EXTRA_ERROR_MESSAGE = "ErroMessage"
    //endregion

    var keyboardEnable = true
    var suspendScan = false
    val LogTag = "eScanKeyboardLog"
    var isConnectingDevice = false

    /**
     * Backing value for appSettings; it stays null until initAppSettings runs.
     */
    private var appSettingsValue: AppSettings? = null

    /**
     * Creates the settings only once; later calls, even with a different Context, keep the first
     * instance.
     */
    fun initAppSettings(context: Context) {
        if (appSettingsValue == null) {
            appSettingsValue = AppSettings(context)
        }
    }

    /**
     * Reading this before initAppSettings throws NullPointerException. Anything that reads
     * settings, such as the BluetoothBatteryMonitor constructor, depends on that call coming
     * first.
     */
    var appSettings: AppSettings
        get() {
            if (appSettingsValue != null)
                return appSettingsValue ?: throw NullPointerException()
            else
                throw NullPointerException()
        }
        // Assigned values are ignored; settings are created by initAppSettings
        set(value) {}
}
