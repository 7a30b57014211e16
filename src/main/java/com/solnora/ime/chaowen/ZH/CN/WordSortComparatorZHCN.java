package com.solnora.ime.chaowen.ZH.CN;

import com.solnora.ime.chaowen.DictionaryWord;

import java.util.Comparator;

/**
 * Comparator for dictionary words.<br>
 * The sort order is based on the reading.
 */
public class WordSortComparatorZHCN implements Comparator {
    final UserDictionaryToolsListZHCN owner;
    
    /**
     * Constructor
     */
    protected WordSortComparatorZHCN(UserDictionaryToolsListZHCN owner) {
        this.owner = owner;
    }
    
    /**
     * Compares reading of two words.
     * 
     * @param c1        The first word.
     * @param c2        The second word.
     * @return          below zero if the first word should be placed before the second word;
     *                  0 if word order doesn't matter;
     *                  above zero if the second word should be placed before the first word;
     */
    public int compareWords(DictionaryWord c1, DictionaryWord c2) {
        // Uses plain String.compareTo, which orders by UTF-16 code unit, so it is case-sensitive
        // and not locale-aware. For example, "B" sorts before "a". A null reading throws
        // NullPointerException.
        return c1.reading.compareTo(c2.reading);
    }

    /**
     * Compares reading of two words.
     * 
     * @param arg1      The first word.
     * @param arg2      The second word.
     * @return          below zero if the first word should be placed before the second word;
     *                  0 if word order doesn't matter;
     *                  above zero if the second word should be placed before the first word;
     */
    @Override
    public int compare(Object arg1, Object arg2) {
        // Both arguments must be DictionaryWord objects. Anything else throws ClassCastException.
        return compareWords((DictionaryWord)arg1, (DictionaryWord)arg2);
    }
}
