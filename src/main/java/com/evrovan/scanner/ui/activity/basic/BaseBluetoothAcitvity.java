/*
 * Base Activity that exposes one fixed Bluetooth service UUID for subclasses to share.
 */
package com.evrovan.scanner.ui.activity.basic;

import android.app.Activity;

import java.util.UUID;

public class BaseBluetoothAcitvity extends Activity {
    public static final UUID UUID_ANDROID_DEVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
