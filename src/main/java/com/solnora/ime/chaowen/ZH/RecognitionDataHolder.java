package com.solnora.ime.chaowen.ZH;

import java.util.ArrayList;

/**
 * Holds the latest results of the pinyin recogniser and the input they were made for.
 */
public class RecognitionDataHolder {
    private static final RecognitionDataHolder instance = new RecognitionDataHolder();

    public final Result recognitionResult = new Result();

    public static RecognitionDataHolder getInstance() {
        return instance;
    }

    public static class Result {
        /** The KbRecogResultItems, best first. */
        public ArrayList results = new ArrayList();
        public String input;

        public boolean isValidInput(String s) {
            return s.equals(input);
        }
    }
}
