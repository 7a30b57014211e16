/*
 * Highlights one toolbar button: select marks the child whose id matches and clears every other
 * child, so with unique ids exactly one stays selected; toolbar must be set before select is
 * called.
 */
package com.bramevo;

import android.view.ViewGroup;

/**
 * Marks one button of the IME's toolbar as selected.
 */
public class KeyIdSelector {
    /** The toolbar, set by the IME when it creates its input view. */
    public static ViewGroup toolbar;

    public static void select(int id) {
        for (int i = 0; i < toolbar.getChildCount(); i++)
            toolbar.getChildAt(i).setSelected(toolbar.getChildAt(i).getId() == id);
    }
}
