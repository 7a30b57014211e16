/*
 * Carries one request to OpenWnnZHCN.sendKey: the code picks the branch, chars or word carry its
 * argument, and words receives the answer to LIST_WORDS.
 */
package com.solnora.ime.chaowen;

import java.util.ArrayList;

/**
 * An event sent to the IME: a code, and the chars or the dictionary word it carries.
 */
public class InputKeyEvent {
    /** Input the chars as if typed. */
    public static final int INPUT_CHARS = -268435450;
    /** The keyboard-layout preference changed. */
    public static final int CHANGE_KEYBOARD = -268435428;
    /** Fill words with the user dictionary. */
    public static final int LIST_WORDS = 0xF0000030;
    /** Add word to the user dictionary. */
    public static final int ADD_WORD = 0xF0000031;
    /** Delete word from the user dictionary. */
    public static final int DELETE_WORD = 0xF0000032;

    public int code;
    public char[] chars;
    public DictionaryWord word;
    /**
     * Final and created empty, so the caller reads the listed words from the same event after
     * sendKey returns.
     */
    public final ArrayList<DictionaryWord> words = new ArrayList<DictionaryWord>();

    public InputKeyEvent(int code) {
        this.code = code;
    }

    public InputKeyEvent(int code, char[] chars) {
        this.code = code;
        this.chars = chars;
    }

    public InputKeyEvent(int code, DictionaryWord word) {
        this.code = code;
        this.word = word;
    }
}
