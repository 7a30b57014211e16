/*
 * Lists the user dictionary's words as rows of reading and word. The list is rebuilt in onResume,
 * so it shows changes made in the editor; a tap opens the editor class with the word's extras, the
 * add button opens it empty, and a long tap deletes through an editor built around the row's
 * views. Subclasses supply the sort order, the event sink, the editor and the header.
 */
package com.solnora.ime.chaowen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The user dictionary's word list: a tap edits a word, a long tap deletes it.
 */
public abstract class UserDictionaryToolsListBase extends Activity {
    protected String listClassName;
    protected String editClassName;
    protected String packageName;

    protected abstract Comparator createComparator();

    protected abstract boolean sendKey(InputKeyEvent event);

    protected abstract UserDictionaryToolsEditBase createEditor(View inputView, View candidatesView);

    protected abstract void initHeader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView, and initHeader runs after it,
        // once the layout exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.user_dictionary_tools_list);
        initHeader();
        findViewById(R.id.add).setOnClickListener(v -> openEditor(null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        showWords();
    }

    /** The words of the user dictionary, sorted. */
    public ArrayList getWords() {
        InputKeyEvent event = new InputKeyEvent(InputKeyEvent.LIST_WORDS);
        sendKey(event);
        // Sorts the event's own list in place with the subclass's comparator and returns that
        // list.
        Collections.sort(event.words, createComparator());
        return event.words;
    }

    private void showWords() {
        ViewGroup list = findViewById(R.id.words);
        // Every row is removed and rebuilt from the dictionary each time.
        list.removeAllViews();
        for (Object word : getWords()) {
            View row = getLayoutInflater().inflate(R.layout.user_dictionary_tools_list_item, list, false);
            TextView reading = row.findViewById(R.id.reading);
            TextView text = row.findViewById(R.id.word);
            reading.setText(((DictionaryWord) word).reading);
            text.setText(((DictionaryWord) word).text);
            row.setOnClickListener(v -> openEditor((DictionaryWord) word));
            row.setOnLongClickListener(v -> {
                // The editor is made around this row's views only to delete their word; the list
                // is then rebuilt, and returning true consumes the long tap so no click follows.
                createEditor(reading, text).deleteWord();
                showWords();
                return true;
            });
            list.addView(row);
        }
    }

    private void openEditor(DictionaryWord word) {
        Intent intent = new Intent().setClassName(packageName, editClassName);
        if (word != null)
            intent.putExtra("reading", word.reading).putExtra("text", word.text);
        startActivity(intent);
    }
}
