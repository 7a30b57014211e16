// Small working replacement of the cloud pinyin-to-hanzi converter (the cloud service can't be had
// here), on pinyin4j's table. The input is split into pinyin syllables (' separates them); the items
// are, for two or more syllables, the first hanzi of each joined (symbols: the input), then each hanzi
// of the first syllable (symbols: the input up to the end of that syllable). Input that is no pinyin
// gives no items.
package com.velvalia.hcicloudsdk.api.kb;

import com.velvalia.hcicloudsdk.common.kb.KbRecogResultItem;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class HciCloudKb {
    private static final int LONGEST_SYLLABLE = 6;

    /** Each syllable and its hanzi, in code point order. */
    private static HashMap<String, StringBuilder> table;

    private static synchronized HashMap<String, StringBuilder> table() {
        if (table == null) {
            table = new HashMap<String, StringBuilder>();
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);
            try {
                for (char c = '\u4e00'; c <= '\u9fa5'; c++) {
                    String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    if (readings == null)
                        continue;
                    for (String pinyin : new LinkedHashSet<String>(List.of(readings))) {
                        // nve and lve are typed nue and lue, as the keyboard's finals compose them
                        String reading = pinyin.replace("ve", "ue");
                        if (!table.containsKey(reading))
                            table.put(reading, new StringBuilder());
                        table.get(reading).append(c);
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
        }
        return table;
    }

    /** Splits input from at into syllables, each as {start, end}; false when it can't be split. */
    private static boolean split(String input, int at, ArrayList<int[]> syllables) {
        while (at < input.length() && input.charAt(at) == '\'')
            at++;
        if (at == input.length())
            return true;
        for (int end = Math.min(input.length(), at + LONGEST_SYLLABLE); end > at; end--) {
            if (table().containsKey(input.substring(at, end))) {
                syllables.add(new int[] { at, end });
                if (split(input, end, syllables))
                    return true;
                syllables.remove(syllables.size() - 1);
            }
        }
        return false;
    }

    public static ArrayList<KbRecogResultItem> hciKbRecog(String input) {
        ArrayList<KbRecogResultItem> items = new ArrayList<KbRecogResultItem>();
        String pinyin = input.toLowerCase();
        ArrayList<int[]> syllables = new ArrayList<int[]>();
        if (!split(pinyin, 0, syllables) || syllables.isEmpty())
            return items;
        if (syllables.size() > 1) {
            StringBuilder joined = new StringBuilder();
            for (int[] s : syllables)
                joined.append(table().get(pinyin.substring(s[0], s[1])).charAt(0));
            items.add(new KbRecogResultItem(joined.toString(), pinyin));
        }
        int[] first = syllables.get(0);
        CharSequence hanzi = table().get(pinyin.substring(first[0], first[1]));
        for (int i = 0; i < hanzi.length(); i++)
            items.add(new KbRecogResultItem(String.valueOf(hanzi.charAt(i)), pinyin.substring(0, first[1])));
        return items;
    }
}
