package com.solnora.ime.chaowen.ZH.CN;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.solnora.ime.chaowen.InputKeyEvent;
import com.solnora.ime.chaowen.OpenWnnZHCN;

/**
 * A ListPreference that sends a key event to the IME
 * when its dialog is closed with a positive result.
 */
public class KeyboardListPreferenceZHCN extends ListPreference {
    
    /** 
     * Constructor
     * 
     * @param context  The context
     */
    public KeyboardListPreferenceZHCN(Context context) {
        this(context, null);
    }
    
    /** 
     * Constructor
     * 
     * @param context  The context
     * @param attrs    The attribute set
     */
    public KeyboardListPreferenceZHCN(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The base call stores the selected value when positiveResult is true, so the value is
        // already saved before the key event below is sent.
        super.onDialogClosed(positiveResult);
        
        if (positiveResult) {
            // When the positive button is pushed, notifies the IME.
            OpenWnnZHCN wnn = OpenWnnZHCN.getInstance();
            
            InputKeyEvent event = new InputKeyEvent(InputKeyEvent.CHANGE_KEYBOARD);
            // Any exception from the IME is swallowed so closing the dialog never fails.
            try {
                wnn.sendKey(event);
            } catch (Exception ex) { 
                // ignored
            }
        }
    }
}
