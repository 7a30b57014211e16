// Stand-in for the cloud SDK's pinyin conversion result item: the hanzi text and the pinyin
// (symbols) it was made from.
package com.velvalia.hcicloudsdk.common.kb;

public class KbRecogResultItem {
    private final String result;
    private final String symbols;

    public KbRecogResultItem(String result, String symbols) {
        this.result = result;
        this.symbols = symbols;
    }

    public String getResult() {
        return result;
    }

    public String getSymbols() {
        return symbols;
    }
}
