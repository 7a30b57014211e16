// Plain stand-in for the cloud speech recogniser (no speech recogniser can run here): it reads the
// audio bytes as UTF-8 text, zero bytes dropped, and answers one item per non-blank line. Empty audio
// is an error; silence gives no items.
package com.velvalia.hcicloudsdk.api.asr;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;

import java.nio.charset.StandardCharsets;

public class HciCloudAsr {
    public static final int ERR_EMPTY_VOICE = 201;

    public static int hciAsrRecog(byte[] voice, String config, AsrRecogResult result) {
        if (voice.length == 0)
            return ERR_EMPTY_VOICE;
        String text = new String(voice, StandardCharsets.UTF_8).replace("\0", "");
        for (String line : text.split("\n"))
            if (!line.trim().isEmpty())
                result.getRecogItemList().add(new AsrRecogItem(line.trim()));
        return HciCloudSys.HCI_ERR_NONE;
    }
}
