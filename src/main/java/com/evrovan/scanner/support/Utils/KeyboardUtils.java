/*
 * Reads the secure setting with the flattened component name of the default input method and
 * compares its package with this app's.
 */
package com.evrovan.scanner.support.Utils;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

public class KeyboardUtils {
    /**
     * True when the system's default input method is one of this app's.
     */
    public static boolean isThisKeyboardSetAsDefaultIME(Context context) {
        String defaultIme = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        // No default or an empty value means no keyboard of this app is default.
        if (defaultIme == null || defaultIme.isEmpty()) {
            return false;
        }
        ComponentName component = ComponentName.unflattenFromString(defaultIme);
        return component != null && component.getPackageName().equals(context.getPackageName());
    }
}
