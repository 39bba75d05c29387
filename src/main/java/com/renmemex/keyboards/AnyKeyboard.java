package com.renmemex.keyboards;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.Size;

/**
 * A keyboard layout that is laid out for the size of the view that shows it.
 */
public class AnyKeyboard {
    private final Context mContext;
    private final int mXmlLayoutResId;
    private final int mKeyboardMode;
    private Keyboard mKeyboard;

    public AnyKeyboard(Context context, int xmlLayoutResId, int keyboardMode) {
        mContext = context;
        mXmlLayoutResId = xmlLayoutResId;
        mKeyboardMode = keyboardMode;
    }

    /**
     * Lays the keys out for the given keyboard width and height; sizes given in percent of the
     * parent are taken of these.
     */
    public void loadKeyboard(Size keyboardDimens) {
        mKeyboard = new Keyboard(mContext, mXmlLayoutResId, mKeyboardMode,
                keyboardDimens.getWidth(), keyboardDimens.getHeight());
    }

    /**
     * The laid out keys; null until loadKeyboard has run.
     */
    public Keyboard getKeyboard() {
        return mKeyboard;
    }
}
