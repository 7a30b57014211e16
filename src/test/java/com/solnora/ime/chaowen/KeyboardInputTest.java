/*
 * Checks the layouts that are not pinyin, and layout switching, through ImeHost: Korean on layout
 * 0, Cyrillic on 3, the Chinese-Korean toggle key -114, the symbols key -115 and the toolbar
 * buttons. UyghurKeyboardView.mode is a static field, so each assertion reads the page left by the
 * last switch in the process.
 */
package com.solnora.ime.chaowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bramevo.InputMode;
import com.bramevo.UyghurKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class KeyboardInputTest {
    @Test
    public void koreanTapCommitsLowerLabelAndLongPressUpperLabel() {
        ImeHost host = ImeHost.start("0");
        host.tap("q", "w");
        host.hold("q");
        assertEquals("\u3142\u3148\u3143", host.text());
    }

    @Test
    public void keysReachAnActionListenerSetWithNoTouchListener() {
        ImeHost host = ImeHost.start("3");
        // A second input view is inflated and given only the action listener. The host's keyboard
        // field is pointed at it, so tap presses its keys.
        View view = host.activity.getLayoutInflater().inflate(R.layout.input_view, null);
        host.keyboard = view.findViewById(R.id.keyboard);
        host.keyboard.setOnKeyboardActionListener(host.ime);
        host.keyboard.switchKeyboardPage(3);
        ((ViewGroup) host.inputView.getParent()).addView(view);
        ImeHost.idle();
        host.tap("q");
        assertEquals("ц", host.text());
    }

    @Test
    public void koreanJamoComposeIntoSyllables() {
        ImeHost host = ImeHost.start("0");
        // g k s forms 한 and r starts the next syllable, so only that last jamo is composing.
        host.tap("g", "k", "s", "r");
        assertEquals("ㄱ", ChineseInputTest.composing(host));
        // e k f r l moves r into a new syllable with l's vowel, giving 달기, and d h k combines two
        // vowels into 와. r r stays two separate jamo, and the delete after g k s takes s off 한,
        // leaving 하.
        host.tap("n", "r", "32", "e", "k", "f", "r", "l", "32", "d", "h", "k", "32", "r", "r", "32", "g", "k", "s", "-100", "32");
        assertEquals("한국 달기 와 ㄱㄱ 하 ", host.text());
    }

    @Test
    public void aNewEditorStartsWithNothingComposed() {
        ImeHost host = ImeHost.start("4");
        host.tap("n", "i");
        // Binding a new editor drops the composing ni and its candidates. text() now reads the new
        // editor.
        host.edit(new EditText(host.activity));
        assertEquals(0, host.bar.getChildCount());
        host.tap("h");
        assertEquals("h", host.text());
    }

    @Test
    public void chineseKoreanToggleReturnsToTheLayoutLastUsedOnTheOtherSide() {
        ImeHost host = ImeHost.start("6");
        // From T9, layout 6, the toggle goes to 0 and back to 6. A new host on layout 3 toggles to
        // 4 and back to 3.
        host.tap("-114");
        assertEquals(0, UyghurKeyboardView.mode);
        host.tap("-114");
        assertEquals(6, UyghurKeyboardView.mode);
        host = ImeHost.start("3");
        host.tap("-114");
        assertEquals(4, UyghurKeyboardView.mode);
        host.tap("-114");
        assertEquals(3, UyghurKeyboardView.mode);
    }

    @Test
    public void cyrillicShiftTypesUpperCase() {
        ImeHost host = ImeHost.start("3");
        // -1 is the shift key. After the first shift, q gives Ц; after the second shift, the 1 key
        // gives ё.
        host.tap("q", "-1", "q", "-1", "1");
        assertEquals("цЦё", host.text());
    }

    @Test
    public void chineseLongPressCommitsStraightAfterComposingText() {
        ImeHost host = ImeHost.start("4");
        host.tap("n", "i");
        // The long press commits the composing ni as typed, then the key's long-press text 1, and
        // leaves the bar empty.
        host.hold("q");
        assertEquals("ni1", host.text());
        assertTrue(host.ime.commitEnabled);
        assertEquals(0, host.bar.getChildCount());
    }

    @Test
    public void deleteAndEnterEditComposingTextOrTheEditor() {
        ImeHost host = ImeHost.start("4");
        // Delete takes i off the composing ni, and enter commits the remaining n as typed. Enter
        // followed by two deletes then empties the editor. Deleting the only composing letter
        // leaves nothing, and a further delete keeps the editor empty.
        host.tap("n", "i", "-100", "-101");
        assertEquals("n", host.text());
        host.tap("-101", "-100", "-100");
        assertEquals("", host.text());
        host.tap("n", "-100", "-100");
        assertEquals("", host.text());
    }

    @Test
    public void toggleSymbolsAndToolbarGoThereAndBack() {
        ImeHost host = ImeHost.start("4");
        // -114 leaves Chinese for the Korean side, page 0, in UYGHUR input mode. -115 then opens
        // symbols on page 7 with the number button selected, and a second -115 returns to page 0.
        host.tap("-114");
        assertEquals(0, UyghurKeyboardView.mode);
        assertEquals(InputMode.UYGHUR, host.keyboard.getInputMode());
        host.tap("-115");
        assertEquals(7, UyghurKeyboardView.mode);
        assertTrue(host.inputView.findViewById(R.id.number).isSelected());
        host.tap("-115");
        assertEquals(0, UyghurKeyboardView.mode);
        host.tap("-114");
        assertEquals(4, UyghurKeyboardView.mode);
        // The number button opens page 8. The keyboards button returns to Chinese layout 4 and
        // moves the selection to itself.
        host.toolbar("number");
        assertEquals(8, UyghurKeyboardView.mode);
        assertTrue(host.inputView.findViewById(R.id.number).isSelected());
        assertFalse(host.inputView.findViewById(R.id.keyboards).isSelected());
        host.toolbar("keyboards");
        assertEquals(4, UyghurKeyboardView.mode);
        assertEquals(InputMode.CHINESE, host.keyboard.getInputMode());
        assertTrue(host.inputView.findViewById(R.id.keyboards).isSelected());
        assertFalse(host.inputView.findViewById(R.id.number).isSelected());
    }

    @Test
    public void everyLayoutLoadsAndDraws() {
        ImeHost host = ImeHost.start("4");
        // Page 4 is reached with the toggle key, which leads from page 3 to 4 as checked above.
        // Each page must have more than 10 keys and draw into a bitmap of the keyboard's size
        // without throwing.
        for (int mode = 0; mode <= 8; mode++) {
            if (mode == 4)
                host.tap("-114");
            else
                host.keyboard.switchKeyboardPage(mode);
            assertEquals(mode, UyghurKeyboardView.mode);
            assertTrue(host.keyboard.getKeyboard().getKeys().size() > 10);
            Bitmap bitmap = Bitmap.createBitmap(host.keyboard.getWidth(), host.keyboard.getHeight(), Bitmap.Config.ARGB_8888);
            host.keyboard.draw(new Canvas(bitmap));
        }
    }
}
