package com.evrovan.scanner.support.inject;

import android.view.View;
import android.widget.ToggleButton;

import java.lang.reflect.Field;

/**
 * Binds a screen's view fields to the views of its layout whose id has the field's name, e.g. the
 * field btnNextStep gets the view R.id.btnNextStep. A ToggleButton field marked with {@link Select}
 * shows the annotation's texts for its two states.
 */
public class InjectUtility {
    public static void initInjectedView(Object target, View rootView) {
        if (rootView == null) {
            return;
        }
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                int id = rootView.getResources().getIdentifier(field.getName(), "id",
                        rootView.getContext().getPackageName());
                View view = id == 0 ? null : rootView.findViewById(id);
                if (view == null || !field.getType().isInstance(view)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    continue;
                }
                Select select = field.getAnnotation(Select.class);
                if (select != null && view instanceof ToggleButton) {
                    ToggleButton toggleButton = (ToggleButton) view;
                    toggleButton.setTextOn(select.selected());
                    toggleButton.setTextOff(select.noSelected());
                    toggleButton.setChecked(toggleButton.isChecked());
                }
            }
        }
    }
}
