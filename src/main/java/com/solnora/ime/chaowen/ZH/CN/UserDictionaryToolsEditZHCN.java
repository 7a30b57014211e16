package com.solnora.ime.chaowen.ZH.CN;

import android.view.View;

import com.solnora.ime.chaowen.InputKeyEvent;
import com.solnora.ime.chaowen.OpenWnnZHCN;
import com.solnora.ime.chaowen.UserDictionaryToolsEditBase;
import com.solnora.ime.chaowen.UserDictionaryToolsListBase;

/**
 * Editor for the user dictionary.
 */
public class UserDictionaryToolsEditZHCN extends UserDictionaryToolsEditBase {
    
    /**
     * Sets the class and package names the base class works with. Both constructors call it, so
     * the names are set whichever constructor runs.
     */
    public void initPaths() {
        listClassName = "com.solnora.ime.chaowen.ZH.CN.UserDictionaryToolsListZHCN";
        packageName = "com.solnora.ime.chaowen";
    }

    
    /** 
     * Constructor
     */
    public UserDictionaryToolsEditZHCN(){
        initPaths();
    }

    /** 
     * Constructor
     */
    public UserDictionaryToolsEditZHCN(View inputView, View candidatesView) {
        super(inputView, candidatesView);
        initPaths();
    }
    
    /**
     * Send key event to IME
     *
     * @return     true if event was handled
     */
    @Override
    protected boolean sendKey(InputKeyEvent event) {
        // Any exception from the IME is swallowed and reported as not handled, so callers only
        // ever see true or false.
        boolean handled = false;
        try {
            handled = OpenWnnZHCN.getInstance().sendKey(event);
        } catch (Exception e) {
            // ignored
        }
        return handled;
    }
    
    /**
     * Create list.<br>
     * Create the class object for list.
     * 
     * @return          The class object for list.
     */
    @Override
    protected UserDictionaryToolsListBase createList() {
        // The list created here must be the ZH CN variant named in listClassName.
        return new UserDictionaryToolsListZHCN();
    }
}
