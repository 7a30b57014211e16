/*
 * Declares a candidate source's calls: setup and close, start of input, a query over a
 * ComposingText with an action and a word limit, words read one at a time, word acceptance and
 * preference changes.
 */
package com.solnora.ime.chaowen;

import android.content.SharedPreferences;

/**
 * A source of candidate words for the composing text.
 */
public interface CandidateProvider {
    void onInit();

    int onStartInput(ComposingText text);

    int getCandidates(ComposingText text, int act, int maxWords);

    int getCandidateCount(int session);

    DictionaryWord nextWord();

    boolean acceptWord(DictionaryWord word);

    void onPreferencesChanged(SharedPreferences pref);

    void onClose();
}
