/*
 * Drives the user dictionary's list and edit activities under Robolectric. A tap on add, or on a
 * row, starts the edit activity by intent; the helpers build that activity from the captured
 * intent, fill it in and confirm it. A confirmed edit starts the list again. The list shows each
 * word as its reading and then its text, sorted by reading.
 */
package com.solnora.ime.chaowen.ZH.CN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnora.ime.chaowen.ImeHost;
import com.solnora.ime.chaowen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class UserDictionaryZHCNTest {
    static UserDictionaryToolsListZHCN list() {
        return Robolectric.buildActivity(UserDictionaryToolsListZHCN.class).setup().get();
    }

    static ViewGroup rows(Activity list) {
        // R.id.words holds one child view per word, each with a reading TextView and a word
        // TextView.
        return list.findViewById(R.id.words);
    }

    static List<String> words(Activity list) {
        ArrayList<String> words = new ArrayList<String>();
        // Each entry is the reading, a space, then the word, for example ai 爱.
        for (int i = 0; i < rows(list).getChildCount(); i++)
            words.add(((TextView) rows(list).getChildAt(i).findViewById(R.id.reading)).getText() + " "
                    + ((TextView) rows(list).getChildAt(i).findViewById(R.id.word)).getText());
        return words;
    }

    /** Opens the editor the way the list's tap asked for, fills it and presses OK. */
    static UserDictionaryToolsEditZHCN edit(Activity list, String reading, String word) {
        // getNextStartedActivity removes the intent it returns, so each edit call takes the intent
        // of the click just made.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(UserDictionaryToolsEditZHCN.class.getName(), intent.getComponent().getClassName());
        // The editor is built with the list's own intent, so it gets whatever the list put into
        // that intent.
        UserDictionaryToolsEditZHCN editor = Robolectric.buildActivity(UserDictionaryToolsEditZHCN.class, intent).setup().get();
        ((TextView) editor.findViewById(R.id.reading)).setText(reading);
        ((TextView) editor.findViewById(R.id.word)).setText(word);
        editor.findViewById(R.id.ok).performClick();
        return editor;
    }

    static void add(String reading, String word) {
        UserDictionaryToolsListZHCN list = list();
        list.findViewById(R.id.add).performClick();
        UserDictionaryToolsEditZHCN editor = edit(list, reading, word);
        // A successful OK starts the list again, which is how add checks that the word was
        // accepted.
        assertEquals(UserDictionaryToolsListZHCN.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addedWordsAreListedInReadingOrder() {
        ImeHost.start("4");
        add("zhongguo", "中国");
        add("ai", "爱");
        // zhongguo was added first and ai second, yet ai comes first in a new list.
        assertEquals(Arrays.asList("ai 爱", "zhongguo 中国"), words(list()));
    }

    @Test
    public void editingReplacesTheWordAndLongTapDeletesIt() {
        ImeHost.start("4");
        add("ai", "爱");
        add("bei", "北");
        UserDictionaryToolsListZHCN list = list();
        rows(list).getChildAt(0).performClick();
        // Editing row 0 with the same reading replaces 爱 instead of adding a second ai entry.
        edit(list, "ai", "哀");
        assertEquals(Arrays.asList("ai 哀", "bei 北"), words(list()));
        list = list();
        // A long tap deletes at once: the open list shows the word gone, and so does a newly built
        // list, so the delete is stored.
        rows(list).getChildAt(1).performLongClick();
        assertEquals(Arrays.asList("ai 哀"), words(list));
        assertEquals(Arrays.asList("ai 哀"), words(list()));
    }

    @Test
    public void emptyFieldsAndListedWordsAreRefused() {
        ImeHost.start("4");
        add("ai", "爱");
        UserDictionaryToolsListZHCN list = list();
        list.findViewById(R.id.add).performClick();
        // A refused entry starts no activity and shows a toast instead. Both an empty reading and
        // a reading and word already listed are refused.
        assertNull(shadowOf(edit(list, "", "哀")).getNextStartedActivity());
        assertEquals("读音和词语都不能为空", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.add).performClick();
        assertNull(shadowOf(edit(list, "ai", "爱")).getNextStartedActivity());
        assertEquals("词典中已有这个词", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("ai 爱"), words(list()));
    }

    @Test
    public void wordsLastWhenTheImeStartsAgain() {
        ImeHost.start("4");
        add("ai", "爱");
        ImeHost.start("4");
        // Starting the IME again does not clear the stored words.
        assertEquals(Arrays.asList("ai 爱"), words(list()));
    }
}
