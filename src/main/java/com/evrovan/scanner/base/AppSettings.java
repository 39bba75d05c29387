/*
 * Wraps one private SharedPreferences file of scanner settings in typed getters and setters. The
 * constructor first reads each preference key from string resources, then opens the file. Every
 * getter reads its key with a fixed fallback value, and every setter writes one value and commits
 * it synchronously. Instances cache no values, so all instances read and write the same stored
 * entries.
 */
package com.evrovan.scanner.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.evrovan.scanner.R;
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig;

public class AppSettings {
    /**
     * Name of the preferences file that every instance opens; changing it makes previously saved
     * settings invisible to the app.
     */
    public static final String PREFERENCE_NAME = "eScanKeyboardPrefs";
    public SharedPreferences preferences = null;

    /**
     * The pref* String fields hold preference keys, not values; the constructor fills them from
     * resources, and the matching getters and setters use them as lookup keys.
     */
    public String prefScannerType = null;
    public String prefScannerOutputEncoding = null;
    public String prefLastBindBluetoothScanner = null;
    public String prefEnableAutoWakeUp = null;
    public String prefEnableBluetoothAutoCharging = null;
    public String prefBluetoothAutoChargingStartPercent =null;
    public String prefBluetoothAutoChargingStopPercent =null;
    public String prefLogDataTransaction = null;
    public String prefLocalBluetoothMacAddress = null;

    public AppSettings(Context context) {
        Resources res = context.getResources();
        prefLastBindBluetoothScanner = res.getString(R.string.pref_last_bind_bluetooth_scanner);
        prefScannerType = res.getString(R.string.pref_scanner_type);
        prefScannerOutputEncoding = res.getString(R.string.pref_scanner_output_encoding);
        prefLogDataTransaction = res.getString(R.string.pref_log_data_transaction);
        prefEnableAutoWakeUp = res.getString(R.string.pref_enable_auto_wake_up);
        prefEnableBluetoothAutoCharging = res.getString(R.string.pref_enable_bluetooth_auto_charging);
        prefBluetoothAutoChargingStartPercent = res.getString(R.string.pref_bluetooth_auto_charging_start_percent);
        prefBluetoothAutoChargingStopPercent = res.getString(R.string.pref_bluetooth_auto_charging_stop_percent);
        prefLocalBluetoothMacAddress = res.getString(R.string.pref_local_bluetooth_mac_address);

        // The passed context is not kept; only its resources and the application-wide preferences
        // file are used.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context
                .MODE_PRIVATE);
    }


    /**
     * Falls back to 40 when nothing is stored, which with the stop default of 60 gives a 40..60
     * window; nothing keeps start below stop, and a stored non-int under this key makes getInt
     * throw ClassCastException.
     */
    public int getPrefBluetoothAutoChargingStartPercent() {
        return preferences.getInt(prefBluetoothAutoChargingStartPercent, 40);
    }

    public int getPrefBluetoothAutoChargingStopPercent() {
        return preferences.getInt(prefBluetoothAutoChargingStopPercent, 60);
    }

    public boolean getPrefEnableAutoWakeUp() {
        return preferences.getBoolean(prefEnableAutoWakeUp, false);
    }

    public boolean getPrefEnableBluetoothAutoCharging() {
        return preferences.getBoolean(prefEnableBluetoothAutoCharging, false);
    }

    public String getPrefLastBindBluetoothScanner() {
        return preferences.getString(prefLastBindBluetoothScanner, "");
    }

    public String getPrefLocalBluetoothMacAddress() {
        return preferences.getString(prefLocalBluetoothMacAddress, "");
    }

    public boolean getPrefLogDataTransaction() {
        return preferences.getBoolean(prefLogDataTransaction, false);
    }

    /**
     * The fallback is taken from the SDK's current charset code at call time, so with nothing
     * stored the result follows whatever the SDK reports then.
     */
    public int getPrefScannerOutputEncoding() {
        return preferences.getInt(prefScannerOutputEncoding, SdkReceiveConfig.INSTANCE.getCurrentCharsetCode());
    }

    /**
     * Returns 0 when no scanner type has been saved.
     */
    public int getPrefScannerType() {
        return preferences.getInt(prefScannerType, 0);
    }

    /**
     * The parameter shadows the key field, so this. selects the key and the bare name is the
     * value; every setter follows this pattern. commit() writes to disk on the calling thread, and
     * its success result is discarded.
     */
    public void setPrefBluetoothAutoChargingStartPercent(
            int prefBluetoothAutoChargingStartPercent) {
        preferences.edit().putInt(this.prefBluetoothAutoChargingStartPercent,
                prefBluetoothAutoChargingStartPercent).commit();
    }

    public void setPrefBluetoothAutoChargingStopPercent(
            int prefBluetoothAutoChargingStopPercent) {
        preferences.edit().putInt(this.prefBluetoothAutoChargingStopPercent,
                prefBluetoothAutoChargingStopPercent).commit();
    }

    public void setPrefEnableAutoWakeUp(boolean prefEnableAutoWakeUp) {
        preferences.edit().putBoolean(this.prefEnableAutoWakeUp, prefEnableAutoWakeUp).commit();
    }

    public void setPrefEnableBluetoothAutoCharging(boolean prefEnableBluetoothAutoCharging) {
        preferences.edit().putBoolean(this.prefEnableBluetoothAutoCharging, prefEnableBluetoothAutoCharging).commit();
    }

    public void setPrefLastBindBluetoothScanner(String prefLastBindBluetoothScanner) {
        preferences.edit().putString(this.prefLastBindBluetoothScanner, prefLastBindBluetoothScanner).commit();
    }

    public void setPrefLocalBluetoothMacAddress(String prefLocalBluetoothMacAddress) {
        preferences.edit().putString(this.prefLocalBluetoothMacAddress, prefLocalBluetoothMacAddress).commit();
    }

    public void setPrefLogDataTransaction(boolean prefLogDataTransaction) {
        preferences.edit().putBoolean(this.prefLogDataTransaction, prefLogDataTransaction).commit();
    }

    public void setPrefScannerOutputEncoding(int prefScannerOutputEncoding) {
        preferences.edit().putInt(this.prefScannerOutputEncoding, prefScannerOutputEncoding).commit();
    }

    public void setPrefScannerType(int prefScannerType) {
        preferences.edit().putInt(this.prefScannerType, prefScannerType).commit();
    }
}
