// Stand-in for the cloud SDK's system API (the SDK and its servers can't be had here): init and
// release do nothing and succeed; no app key is checked.
package com.velvalia.hcicloudsdk.api;

import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;

public class HciCloudSys {
    public static final int HCI_ERR_NONE = 0;

    public static int hciInit(String config, Object context) {
        return HCI_ERR_NONE;
    }

    public static int hciRelease() {
        return HCI_ERR_NONE;
    }

    public static String hciGetErrorInfo(int code) {
        switch (code) {
        case HCI_ERR_NONE:
            return "成功";
        case HciCloudAsr.ERR_EMPTY_VOICE:
            return "没有录到声音";
        default:
            return "未知错误 " + code;
        }
    }
}
