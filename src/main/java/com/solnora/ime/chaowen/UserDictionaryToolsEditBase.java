/*
 * Edits one user dictionary entry: opened with text and reading extras it edits that word, without
 * them it adds one. Saving refuses empty fields and an identical entry, deletes the old entry,
 * adds the new one through the subclass's sendKey and returns to the list activity. The list also
 * builds editors with the two-view constructor only to call deleteWord.
 */
package com.solnora.ime.chaowen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The user dictionary's editor: adds a word, or replaces the word it was opened with.
 */
public abstract class UserDictionaryToolsEditBase extends Activity {
    /**
     * Set by subclasses; save uses them to reopen the list activity.
     */
    protected String listClassName;
    protected String packageName;

    private TextView readingView;
    private TextView wordView;
    private DictionaryWord oldWord;

    public UserDictionaryToolsEditBase() {
    }

    /** An editor of the word the two views show. */
    public UserDictionaryToolsEditBase(View readingView, View wordView) {
        // Editors built this way skip onCreate, so deleteWord reads these views directly.
        this.readingView = (TextView) readingView;
        this.wordView = (TextView) wordView;
    }

    protected abstract boolean sendKey(InputKeyEvent event);

    protected abstract UserDictionaryToolsListBase createList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_dictionary_tools_edit);
        readingView = findViewById(R.id.reading);
        wordView = findViewById(R.id.word);
        // The text extra decides the mode: null means adding, otherwise the old word is kept so
        // save can replace it.
        String text = getIntent().getStringExtra("text");
        if (text != null) {
            oldWord = new DictionaryWord(text, getIntent().getStringExtra("reading"));
            readingView.setText(oldWord.reading);
            wordView.setText(oldWord.text);
        }
        findViewById(R.id.ok).setOnClickListener(v -> save());
    }

    private void save() {
        DictionaryWord word = shownWord();
        if (word.reading.isEmpty() || word.text.isEmpty()) {
            Toast.makeText(this, R.string.user_dictionary_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The duplicate check lists the dictionary through createList's getWords; saving an edit
        // with nothing changed finds itself and is refused.
        for (Object listed : createList().getWords()) {
            if (((DictionaryWord) listed).reading.equals(word.reading) && ((DictionaryWord) listed).text.equals(word.text)) {
                Toast.makeText(this, R.string.user_dictionary_exists, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The old entry goes before the new one is added, since a changed reading or text is
        // stored under a different key.
        if (oldWord != null)
            sendKey(new InputKeyEvent(InputKeyEvent.DELETE_WORD, oldWord));
        sendKey(new InputKeyEvent(InputKeyEvent.ADD_WORD, word));
        // CLEAR_TOP brings back a list activity already on the stack and closes those above it;
        // its onResume then shows the change.
        startActivity(new Intent().setClassName(packageName, listClassName).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /** Deletes the word the views show from the user dictionary. */
    public void deleteWord() {
        sendKey(new InputKeyEvent(InputKeyEvent.DELETE_WORD, shownWord()));
    }

    private DictionaryWord shownWord() {
        // DictionaryWord takes text first, then reading.
        return new DictionaryWord(wordView.getText().toString(), readingView.getText().toString());
    }
}
