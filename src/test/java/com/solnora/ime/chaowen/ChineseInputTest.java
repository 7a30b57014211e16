package com.solnora.ime.chaowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.BaseInputConnection;
import android.widget.TextView;

import com.solnora.ime.chaowen.ZH.ZhUtils;
import com.velvalia.hcicloudsdk.api.kb.HciCloudKb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ChineseInputTest {
    static String composing(ImeHost host) {
        int start = BaseInputConnection.getComposingSpanStart(host.editor.getText());
        return start < 0 ? "" : host.text().substring(start, BaseInputConnection.getComposingSpanEnd(host.editor.getText()));
    }

    static String candidate(ImeHost host, int place) {
        return ((TextView) host.bar.getChildAt(place)).getText().toString();
    }

    @Test
    public void typedPinyinShowsConvertedCandidatesAndSpaceCommitsTheFirst() {
        ImeHost host = ImeHost.start("4");
        host.tap("n", "i", "h", "a", "o");
        assertEquals("nihao", composing(host));
        String first = HciCloudKb.hciKbRecog("nihao").get(0).getResult();
        assertEquals(2, first.length());
        assertEquals(first, candidate(host, 0));
        host.tap("32");
        assertEquals(first, host.text());
        assertEquals("", composing(host));
        assertEquals(0, host.bar.getChildCount());
    }

    @Test
    public void pickingOneSyllableLeavesTheRestComposing() {
        ImeHost host = ImeHost.start("4");
        host.tap("n", "i", "h", "a", "o");
        String word = candidate(host, 1);
        assertEquals(1, word.length());
        host.candidate(1);
        assertEquals(word + "hao", host.text());
        assertEquals("hao", composing(host));
        assertEquals(HciCloudKb.hciKbRecog("hao").get(0).getResult(), candidate(host, 0));
    }

    @Test
    public void swipesPageTheCandidateBar() {
        ImeHost host = ImeHost.start("4");
        host.tap("n", "i");
        String second = HciCloudKb.hciKbRecog("ni").get(6).getResult();
        host.ime.swipeLeft();
        assertEquals(second, candidate(host, 0));
        host.ime.swipeRight();
        host.ime.swipeRight();
        assertEquals(HciCloudKb.hciKbRecog("ni").get(0).getResult(), candidate(host, 0));
    }

    @Test
    public void deleteConvertsWhatIsLeft() {
        ImeHost host = ImeHost.start("4");
        host.tap("n", "i", "h", "a", "o", "-100");
        assertEquals("niha", composing(host));
        assertEquals(HciCloudKb.hciKbRecog("niha").get(0).getResult(), candidate(host, 0));
    }

    @Test
    public void inputThatIsNoPinyinHasNoCandidatesAndOtherTextCommitsItAsTyped() {
        ImeHost host = ImeHost.start("4");
        host.tap("q", "v");
        assertEquals("qv", composing(host));
        assertEquals(0, host.bar.getChildCount());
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
        host.tap("n", "ua", "j", "ong", "h", "ao");
        assertEquals("nuejionghao", composing(host));
    }

    @Test
    public void t9DigitsComposeLettersAndPunctuationFinishes() {
        ImeHost host = ImeHost.start("6");
        host.tap("2", "4", "1", "*");
        assertEquals("bh'\uFF1F", host.text());
        assertEquals("", composing(host));
    }
}
