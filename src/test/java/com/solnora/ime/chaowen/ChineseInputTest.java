/*
 * Drives the pinyin layouts through ImeHost taps and checks three things: the composing span in
 * the editor, the candidate bar's children and the committed text. Layout 4 is full pinyin, 5 has
 * keys for whole finals and 6 is T9. A key name is a label or a code, with 32 for space and -100
 * for delete.
 */
package com.solnora.ime.chaowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.BaseInputConnection;
import android.widget.TextView;

import com.solnora.ime.chaowen.ZH.ZhUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ChineseInputTest {
    static String composing(ImeHost host) {
        // getComposingSpanStart gives -1 when nothing is composing, which maps to an empty string.
        int start = BaseInputConnection.getComposingSpanStart(host.editor.getText());
        return start < 0 ? "" : host.text().substring(start, BaseInputConnection.getComposingSpanEnd(host.editor.getText()));
    }

    static String candidate(ImeHost host, int place) {
        // Each child of the bar is a TextView holding one candidate, and place 0 is the first one
        // shown.
        return ((TextView) host.bar.getChildAt(place)).getText().toString();
    }

    @Test
    public void commonWordsComeFirstAndSpaceCommitsTheFirst() {
        ImeHost host = ImeHost.start("4");
        host.tap("n", "i", "h", "a", "o");
        assertEquals("nihao", composing(host));
        assertEquals("你好", candidate(host, 0));
        // Space commits the first candidate, ends composing and empties the bar.
        host.tap("32");
        assertEquals("你好", host.text());
        assertEquals("", composing(host));
        assertEquals(0, host.bar.getChildCount());
        host.tap("s", "h", "i");
        assertEquals("是", candidate(host, 0));
    }

    @Test
    public void pickingOneSyllableLeavesTheRestComposing() {
        ImeHost host = ImeHost.start("4");
        host.tap("n", "i", "h", "a", "o");
        // Candidate 1 converts only the first syllable here. Its text is committed, and hao stays
        // composing and is converted on its own.
        host.candidate(1);
        assertEquals("你hao", host.text());
        assertEquals("hao", composing(host));
        assertEquals("好", candidate(host, 0));
    }

    @Test
    public void swipesPageTheCandidateBar() {
        ImeHost host = ImeHost.start("4");
        host.tap("n", "i");
        // Swiping left shows the next page. Swiping right twice from there still ends on the first
        // page.
        host.ime.swipeLeft();
        assertEquals("逆", candidate(host, 0));
        host.ime.swipeRight();
        host.ime.swipeRight();
        assertEquals("你", candidate(host, 0));
    }

    @Test
    public void deleteConvertsWhatIsLeft() {
        ImeHost host = ImeHost.start("4");
        // Delete removes the last letter o, and the rest, niha, is converted again.
        host.tap("n", "i", "h", "a", "o", "-100");
        assertEquals("niha", composing(host));
        assertEquals("你哈", candidate(host, 0));
    }

    @Test
    public void userDictionaryWordsOfTheReadingComeFirstWithNoTextTwice() {
        ImeHost host = ImeHost.start("4");
        host.ime.sendKey(new InputKeyEvent(InputKeyEvent.ADD_WORD, new DictionaryWord("学习吧", "xuexi")));
        // This word differs from the next only by a trailing space. The check below allows just
        // two user words before the main dictionary's 学系, so the two count as one text. The set
        // comparison leaves their order open.
        host.ime.sendKey(new InputKeyEvent(InputKeyEvent.ADD_WORD, new DictionaryWord("学习 ", "xuexi")));
        host.ime.sendKey(new InputKeyEvent(InputKeyEvent.ADD_WORD, new DictionaryWord("学习", "xuexi")));
        host.tap("x", "u", "e", "x", "i");
        assertEquals(Set.of("学习吧", "学习"), Set.of(candidate(host, 0), candidate(host, 1)));
        assertEquals("学系", candidate(host, 2));
    }

    @Test
    public void inputThatIsNoPinyinHasNoCandidatesAndOtherTextCommitsItAsTyped() {
        ImeHost host = ImeHost.start("4");
        host.tap("q", "v");
        assertEquals("qv", composing(host));
        assertEquals(0, host.bar.getChildCount());
        // The question-mark key commits the letters that are not pinyin as typed, followed by the
        // character asserted after them.
        host.tap("?");
        assertEquals("qv\uFF1F", host.text());
        assertEquals("", composing(host));
    }

    @Test
    public void pinyinTables() {
        assertTrue(ZhUtils.isInitial("zh"));
        assertFalse(ZhUtils.isInitial("a"));
        assertTrue(ZhUtils.isSyllable("zhuang"));
        assertTrue(ZhUtils.isSyllable("er"));
        assertTrue(ZhUtils.isSyllable("jiong"));
        assertFalse(ZhUtils.isSyllable("biong"));
        assertFalse(ZhUtils.isSyllable("zh"));
    }

    @Test
    public void finalKeysComposeTheirPinyinAfterTheInitial() {
        ImeHost host = ImeHost.start("5");
        // Keys are found by label, and a final key's text depends on the initial before it: n then
        // ua gives nue, j then ong gives jiong, and h then ao gives hao.
        host.tap("n", "ua", "j", "ong", "h", "ao");
        assertEquals("nuejionghao", composing(host));
    }

    @Test
    public void t9KeysStandForTheirLettersAndPunctuationFinishes() {
        ImeHost host = ImeHost.start("6");
        // Each digit shows one letter and 1 shows the syllable separator, so 6 4 1 4 2 6 displays
        // nh'hbn while 你好 is offered.
        host.tap("6", "4", "1", "4", "2", "6");
        assertEquals("nh'hbn", composing(host));
        assertEquals("你好", candidate(host, 0));
        // Star commits the first candidate followed by the punctuation asserted.
        host.tap("*");
        assertEquals("你好\uFF1F", host.text());
    }
}
