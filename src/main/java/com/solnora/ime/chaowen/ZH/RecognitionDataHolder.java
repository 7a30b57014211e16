/*
 * Keeps one shared result object: OpenWnnZHCN replaces its results and input on each candidate
 * update, and isValidInput lets a reader check that the results belong to a given input.
 */
package com.solnora.ime.chaowen.ZH;

import com.velvalia.hcicloudsdk.common.kb.KbRecogResultItem;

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
        /** The results, best first. */
        public ArrayList<KbRecogResultItem> results = new ArrayList<KbRecogResultItem>();
        public String input;

        public boolean isValidInput(String s) {
            // E.g. after an update for nihao, isValidInput("nihao") is true and
            // isValidInput("niha") is false.
            return s.equals(input);
        }
    }
}
