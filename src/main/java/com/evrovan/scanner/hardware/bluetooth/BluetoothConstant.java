/*
 * Holds string constants for Bluetooth scanner events: three intent action names for disconnected,
 * connected and connect-failed states, plus BT_-prefixed names for app name, battery warning,
 * notify intent and auto-connect.
 */
package com.evrovan.scanner.hardware.bluetooth;

public class BluetoothConstant {

    public static final String AppName = "BT_AppName";
    public static final String PacketName = "BT_PacketName";

    public static final String DisconnectAction = "evrovan.intent.action.bluetooth.disconnect";
    public static final String ConnectedAction = "evrovan.intent.action.bluetooth.connected";
    public static final String ConnectFailAction = "evrovan.intent.action.bluetooth.connectfail";
    public static final String BatteryWarn = "BT_BatteryWarn";
    public static final String NotifyIntent = "BT_NotifyIntent";
    public static final String NotifyIntentData = "BT_NotifyIntentData";
    public static final String AutoConnect = "BT_AutoConnect";

}
