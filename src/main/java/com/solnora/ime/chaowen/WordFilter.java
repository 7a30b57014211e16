/*
 * Lets a candidate source ask whether one DictionaryWord may be offered.
 */
package com.solnora.ime.chaowen;

/**
 * Decides which candidate words are offered.
 */
public interface WordFilter {
    boolean accept(DictionaryWord word);
}
