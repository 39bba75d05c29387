package com.renmemex.keyboards.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.util.Size;

import com.renmemex.keyboards.AnyKeyboard;

/**
 * Shows a keyboard that is not typed on, for the about page.
 */
public class DemoAnyKeyboardView extends KeyboardView {
    public DemoAnyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The width the keys have in this view, and the screen height that key heights are taken of.
     */
    public Size getThemedKeyboardDimens() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return new Size(width - getPaddingLeft() - getPaddingRight(),
                getResources().getDisplayMetrics().heightPixels);
    }

    public void setKeyboard(AnyKeyboard keyboard) {
        super.setKeyboard(keyboard.getKeyboard());
    }

    /**
     * Runs the task on a picture of this view once it is laid out.
     */
    public void startPaletteTask(final AsyncTask<Bitmap, Void, Palette.Swatch> paletteTask) {
        post(new Runnable() {
            @Override
            public void run() {
                if (getWidth() <= 0 || getHeight() <= 0) {
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                draw(new Canvas(bitmap));
                paletteTask.execute(bitmap);
            }
        });
    }
}
