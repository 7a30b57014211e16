/*
 * Answers two pinyin questions by exact lookup in hash sets: whether a string is an initial and
 * whether it is a whole syllable. The syllable set is built once, when the class loads, by joining
 * each initial with each of the finals listed for it.
 */
package com.solnora.ime.chaowen.ZH;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Pinyin tables: the initials, and every syllable as initial plus final.
 */
public class ZhUtils {
    /**
     * Holds y and w too, and z, c and s apart from zh, ch and sh, so isInitial("z") and
     * isInitial("zh") are both true.
     */
    private static final HashSet<String> INITIALS = new HashSet<String>(Arrays.asList(
            "b", "p", "m", "f", "d", "t", "n", "l", "g", "k", "h", "j", "q", "x",
            "zh", "ch", "sh", "r", "z", "c", "s", "y", "w"));

    /** Each entry is an initial (none for the first), a colon and the finals it takes. */
    private static final String[] FINALS = {
            ":a o e ai ei ao ou an en ang eng er",
            "y:i a o e ao ou an in ang ing ong u ue uan un",
            "w:u a o ai ei an en ang eng",
            "b:a o ai ei ao an en ang eng i ie iao ian in ing u",
            "p:a o ai ei ao ou an en ang eng i ie iao ian in ing u",
            "m:a o e ai ei ao ou an en ang eng i ie iao iu ian in ing u",
            "f:a o ei ou an en ang eng u",
            "d:a e ai ei ao ou an en ang eng ong i ie iao iu ian ing u uo ui uan un",
            "t:a e ai ao ou an ang eng ong i ie iao ian ing u uo ui uan un",
            "n:a e ai ei ao ou an en ang eng ong i ie iao iu ian in iang ing u uo uan v ve ue",
            "l:a e ai ei ao ou an ang eng ong i ia ie iao iu ian in iang ing u uo uan un v ve ue",
            "g:a e ai ei ao ou an en ang eng ong u ua uo uai ui uan un uang",
            "k:a e ai ei ao ou an en ang eng ong u ua uo uai ui uan un uang",
            "h:a e ai ei ao ou an en ang eng ong u ua uo uai ui uan un uang",
            "j:i ia ie iao iu ian in iang ing iong u ue uan un",
            "q:i ia ie iao iu ian in iang ing iong u ue uan un",
            "x:i ia ie iao iu ian in iang ing iong u ue uan un",
            "zh:a e i ai ei ao ou an en ang eng ong u ua uo uai ui uan un uang",
            "ch:a e i ai ao ou an en ang eng ong u ua uo uai ui uan un uang",
            "sh:a e i ai ei ao ou an en ang eng u ua uo uai ui uan un uang",
            "r:e i ao ou an en ang eng ong u uo ui uan un",
            "z:a e i ai ei ao ou an en ang eng ong u uo ui uan un",
            "c:a e i ai ao ou an en ang eng ong u uo ui uan un",
            "s:a e i ai ao ou an en ang eng ong u uo ui uan un",
    };

    private static final HashSet<String> SYLLABLES = new HashSet<String>();

    static {
        // Each entry is split at its colon, then its finals at spaces: "zh:a e ..." adds zha and
        // zhe; the first entry has nothing before the colon, so its finals become syllables alone,
        // such as ang.
        for (String entry : FINALS) {
            String[] parts = entry.split(":");
            for (String fin : parts[1].split(" "))
                SYLLABLES.add(parts[0] + fin);
        }
    }

    public static boolean isInitial(String s) {
        return INITIALS.contains(s);
    }

    /**
     * Matching is exact and case-sensitive: zhang is a syllable, while zh and Zhang are not.
     */
    public static boolean isSyllable(String s) {
        return SYLLABLES.contains(s);
    }
}
