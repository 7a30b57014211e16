package com.solnora.ime.chaowen.ZH.CN;

import android.view.View;
import android.view.Window;

import com.solnora.ime.chaowen.InputKeyEvent;
import com.solnora.ime.chaowen.OpenWnnZHCN;
import com.solnora.ime.chaowen.R;
import com.solnora.ime.chaowen.UserDictionaryToolsEditBase;
import com.solnora.ime.chaowen.UserDictionaryToolsListBase;

import java.util.Comparator;

/**
 * Activity for the user dictionary word list of ZH.
 */
public class UserDictionaryToolsListZHCN extends UserDictionaryToolsListBase {

    /** 
     * Constructor
     */
    public UserDictionaryToolsListZHCN() {
        // These names are plain strings, so the compiler does not check them. They must match the
        // real classes in this package.
        listClassName = "com.solnora.ime.chaowen.ZH.CN.UserDictionaryToolsListZHCN";
        editClassName = "com.solnora.ime.chaowen.ZH.CN.UserDictionaryToolsEditZHCN";
        packageName = "com.solnora.ime.chaowen";
    }
    
    /**
     * Create the object for dictionary sorter.
     * 
     * @return         the object of the dictionary sorter.
     */
    @Override
    protected Comparator createComparator() {
        // Words are sorted by reading. The comparator keeps a reference to this activity.
        return new WordSortComparatorZHCN(this);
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
     * Create the editor screen.
     * 
     * @param inputView       The input view.
     * @param candidatesView  The candidates view.
     * @return                The editor.
     */
    @Override
    protected UserDictionaryToolsEditBase createEditor(View inputView, View candidatesView) {
        return new UserDictionaryToolsEditZHCN(inputView, candidatesView);
    }
    
    /**
     * Initializes the header.
     */
    @Override
    protected void initHeader() {
        // This only takes effect if FEATURE_CUSTOM_TITLE was requested on the window before its
        // content view was set.
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.user_dictionary_tools_list_header_zhcn);
    }
}
