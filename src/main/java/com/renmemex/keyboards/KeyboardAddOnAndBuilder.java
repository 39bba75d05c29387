package com.renmemex.keyboards;

import android.content.Context;

/**
 * One keyboard layout the app offers, and the builder of its keyboards.
 */
public class KeyboardAddOnAndBuilder {
    private final int mXmlLayoutResId;

    public KeyboardAddOnAndBuilder(int xmlLayoutResId) {
        mXmlLayoutResId = xmlLayoutResId;
    }

    public AnyKeyboard createKeyboard(Context askContext, int mode) {
        return new AnyKeyboard(askContext, mXmlLayoutResId, mode);
    }
}
