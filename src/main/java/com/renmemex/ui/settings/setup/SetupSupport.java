/*
 * Two checks a setup flow can make: whether an input method from this app's package is enabled,
 * and whether it is the default one. The second check is left to KeyboardUtils.
 */
package com.renmemex.ui.settings.setup;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.evrovan.scanner.support.Utils.KeyboardUtils;

public class SetupSupport {
    /**
     * True when the user has turned on one of this app's input methods.
     */
    public static boolean isThisKeyboardEnabled(Context context, InputMethodManager imm) {
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            // Matches on package only, so any input method this package declares counts; an empty
            // list gives false.
            if (info.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isThisKeyboardSetAsDefaultIME(Context context) {
        return KeyboardUtils.isThisKeyboardSetAsDefaultIME(context);
    }
}
