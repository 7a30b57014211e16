/*
 * Opens the settings activity's keyboard-layout list and checks that choosing an item switches the
 * running keyboard's page, while cancel leaves the page as it was.
 */
package com.solnora.ime.chaowen.ZH.CN;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bramevo.UyghurKeyboardView;
import com.solnora.ime.chaowen.ImeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SettingsZHCNTest {
    /** Opens the keyboard-layout entry of the settings screen. */
    static AlertDialog openLayoutDialog() {
        SettingsZHCN settings = Robolectric.buildActivity(SettingsZHCN.class).setup().get();
        // Clicking item 0 of the preference screen opens the layout list. Idling lets the dialog
        // show before it is fetched.
        settings.getPreferenceScreen().onItemClick(settings.getListView(), null, 0, 0);
        ImeHost.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void choosingALayoutSwitchesTheRunningKeyboard() {
        ImeHost.start("4");
        AlertDialog dialog = openLayoutDialog();
        // Item 6 of the list is T9, the same number as the layout value and as the page it
        // switches to.
        assertEquals("T9", dialog.getListView().getAdapter().getItem(6).toString());
        shadowOf(dialog.getListView()).performItemClick(6);
        ImeHost.idle();
        assertEquals(6, UyghurKeyboardView.mode);
    }

    @Test
    public void cancellingChangesNothing() {
        ImeHost.start("4");
        openLayoutDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ImeHost.idle();
        // The page is still 4, the layout the host was started with.
        assertEquals(4, UyghurKeyboardView.mode);
    }
}
