/*
 * Callbacks for keyboard enable/disable, battery usage data, and scan data with a success flag.
 */
package com.evrovan.scanner.keyboard.receiver;

public interface KeyboardScannerListener {
    void onEnableKeyboard();

    void onDisableKeyboard();

    void onBatteryUsageDataReceived(String data);

    void onScannerDataReceived(String data, boolean success);
}
