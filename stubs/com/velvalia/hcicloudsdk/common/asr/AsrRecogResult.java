// Stand-in for the cloud SDK's speech recognition result: the list of AsrRecogItems.
package com.velvalia.hcicloudsdk.common.asr;

import java.util.ArrayList;

public class AsrRecogResult {
    private final ArrayList recogItemList = new ArrayList();

    public ArrayList getRecogItemList() {
        return recogItemList;
    }
}
