// Stand-in for the cloud SDK's speech recognition result item: one recognised text.
package com.velvalia.hcicloudsdk.common.asr;

public class AsrRecogItem {
    private final String recogResult;

    public AsrRecogItem(String recogResult) {
        this.recogResult = recogResult;
    }

    public String getRecogResult() {
        return recogResult;
    }
}
