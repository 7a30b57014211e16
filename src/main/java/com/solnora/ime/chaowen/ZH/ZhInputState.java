package com.solnora.ime.chaowen.ZH;

/**
 * Typing state shared by the IME and its keyboard view.
 */
public class ZhInputState {
    /** The last key code typed in mode 5, 0 for none. */
    public char lastInitial;
    /** Whether shift is on. */
    public boolean upperCase;
}
