/*
 * Pairs a word's text with the reading it is typed as; both fields are public and mutable.
 */
package com.solnora.ime.chaowen;

/**
 * A word and the reading it is typed with.
 */
public class DictionaryWord {
    public String text;
    public String reading;

    public DictionaryWord(String text, String reading) {
        this.text = text;
        this.reading = reading;
    }
}
