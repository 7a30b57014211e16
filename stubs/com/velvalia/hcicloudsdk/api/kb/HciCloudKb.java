// Small working replacement of the cloud pinyin-to-hanzi converter (the cloud service can't be had
// here), on pinyin4j's table and the word frequencies of jieba-analysis's dict.txt. The input is split
// into pinyin syllables (' separates them); the items are, for two or more syllables, the dictionary
// words of those syllables, or when there is none the most frequent hanzi of each joined (symbols: the
// input), then each hanzi of the first syllable (symbols: the input up to the end of that syllable),
// most frequent first. On T9 each letter stands for its key's group. Input that is no pinyin gives no
// items.
package com.velvalia.hcicloudsdk.api.kb;

import com.velvalia.hcicloudsdk.common.kb.KbRecogResultItem;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;

public class HciCloudKb {
    private static final int LONGEST_SYLLABLE = 6;

    /** The letter each letter a..z types on T9: the one its key sends (abc b, def d, ... wxyz w). */
    private static final String T9_LETTERS = "bbbdddhhhlllnnnsssstttwwww";

    /** Each hanzi's syllables. */
    private static HashMap<Character, String[]> readings;

    /** For pinyin (0) and T9 (1): each syllable's keys and its hanzi, most frequent first. */
    @SuppressWarnings("unchecked")
    private static final HashMap<String, StringBuilder>[] hanzi = new HashMap[2];

    /** For pinyin (0) and T9 (1): the words of two or more hanzi by their first syllable's keys, most frequent first. */
    @SuppressWarnings("unchecked")
    private static final HashMap<String, ArrayList<String>>[] words = new HashMap[2];

    private static String keys(String pinyin, boolean t9) {
        if (!t9)
            return pinyin;
        StringBuilder keys = new StringBuilder();
        for (char c : pinyin.toCharArray())
            keys.append(c >= 'a' && c <= 'z' ? T9_LETTERS.charAt(c - 'a') : c);
        return keys.toString();
    }

    /** The keys of each syllable of c. */
    private static LinkedHashSet<String> keys(char c, boolean t9) {
        LinkedHashSet<String> keys = new LinkedHashSet<String>();
        for (String reading : readings.get(c))
            keys.add(keys(reading, t9));
        return keys;
    }

    /** Reads pinyin4j's table and the dictionary once, and builds the pinyin and the T9 tables from them. */
    private static synchronized void load() {
        if (hanzi[1] != null)
            return;
        readings = new HashMap<Character, String[]>();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            for (char c = '\u4e00'; c <= '\u9fa5'; c++) {
                String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (pinyin == null)
                    continue;
                LinkedHashSet<String> syllables = new LinkedHashSet<String>();
                for (String reading : pinyin)
                    // nve and lve are typed nue and lue, as the keyboard's finals compose them
                    syllables.add(reading.replace("ve", "ue"));
                readings.put(c, syllables.toArray(new String[0]));
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
        ArrayList<String[]> ranked = new ArrayList<String[]>();
        // the dictionary's words of hanzi, most frequent first, then every hanzi in code point order
        try (BufferedReader in = new BufferedReader(new InputStreamReader(HciCloudKb.class.getResourceAsStream("/dict.txt"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] entry = line.split(" ");
                if (entry[0].chars().allMatch(c -> readings.containsKey((char) c)))
                    ranked.add(new String[] { entry[0], entry[1] });
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ranked.sort(Comparator.comparingInt((String[] entry) -> -Integer.parseInt(entry[1])));
        for (char c = '\u4e00'; c <= '\u9fa5'; c++)
            if (readings.containsKey(c))
                ranked.add(new String[] { String.valueOf(c) });
        for (int at = 0; at < 2; at++) {
            hanzi[at] = new HashMap<String, StringBuilder>();
            words[at] = new HashMap<String, ArrayList<String>>();
            for (String[] entry : ranked) {
                String word = entry[0];
                for (String key : keys(word.charAt(0), at == 1)) {
                    if (word.length() > 1)
                        words[at].computeIfAbsent(key, k -> new ArrayList<String>()).add(word);
                    else if (hanzi[at].computeIfAbsent(key, k -> new StringBuilder()).indexOf(word) < 0)
                        hanzi[at].get(key).append(word);
                }
            }
        }
    }

    /** Splits input from at into syllables, each as {start, end}; false when it can't be split. */
    private static boolean split(String input, int at, ArrayList<int[]> syllables, HashMap<String, StringBuilder> table) {
        while (at < input.length() && input.charAt(at) == '\'')
            at++;
        if (at == input.length())
            return true;
        for (int end = Math.min(input.length(), at + LONGEST_SYLLABLE); end > at; end--) {
            if (table.containsKey(input.substring(at, end))) {
                syllables.add(new int[] { at, end });
                if (split(input, end, syllables, table))
                    return true;
                syllables.remove(syllables.size() - 1);
            }
        }
        return false;
    }

    /** Converts the input, typed as pinyin or, when t9, on the T9 layout. */
    public static ArrayList<KbRecogResultItem> hciKbRecog(String input, boolean t9) {
        ArrayList<KbRecogResultItem> items = new ArrayList<KbRecogResultItem>();
        load();
        int at = t9 ? 1 : 0;
        String typed = keys(input.toLowerCase(), t9);
        ArrayList<int[]> syllables = new ArrayList<int[]>();
        if (!split(typed, 0, syllables, hanzi[at]) || syllables.isEmpty())
            return items;
        String first = typed.substring(syllables.get(0)[0], syllables.get(0)[1]);
        if (syllables.size() > 1) {
            for (String word : words[at].getOrDefault(first, new ArrayList<String>())) {
                boolean matches = word.length() == syllables.size();
                for (int i = 1; matches && i < word.length(); i++)
                    matches = keys(word.charAt(i), t9).contains(typed.substring(syllables.get(i)[0], syllables.get(i)[1]));
                if (matches)
                    items.add(new KbRecogResultItem(word, typed));
            }
            if (items.isEmpty()) {
                StringBuilder joined = new StringBuilder();
                for (int[] s : syllables)
                    joined.append(hanzi[at].get(typed.substring(s[0], s[1])).charAt(0));
                items.add(new KbRecogResultItem(joined.toString(), typed));
            }
        }
        CharSequence firstHanzi = hanzi[at].get(first);
        for (int i = 0; i < firstHanzi.length(); i++)
            items.add(new KbRecogResultItem(String.valueOf(firstHanzi.charAt(i)), typed.substring(0, syllables.get(0)[1])));
        return items;
    }
}
