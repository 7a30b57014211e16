/*
 * Names the input modes; only CHINESE makes OpenWnnZHCN compose letters as pinyin.
 */
package com.bramevo;

/**
 * What the keys of the keyboard view input.
 */
public enum InputMode {
    CHINESE, UYGHUR, ENGLISH, NUMBER
}
