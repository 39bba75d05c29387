package com.renmemex.keyboards;

import android.content.Context;

import com.evrovan.android.renmemex.R;

import java.util.Collections;
import java.util.List;

public class KeyboardFactory {
    /**
     * The keyboards that are turned on; this app has the one scanner keyboard.
     */
    public static List<KeyboardAddOnAndBuilder> getEnabledKeyboards(Context askContext) {
        return Collections.singletonList(new KeyboardAddOnAndBuilder(R.xml.scanner_keyboard));
    }
}
