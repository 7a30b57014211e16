/*
 * Shows the candidate words six at a time as tappable text views and commits a tapped word through
 * the running OpenWnnZHCN. setWords starts at the first page, nextPage and prevPage move within
 * the list, and every change redraws unless the bar is locked.
 */
package com.solnora.ime.chaowen;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The candidate bar: shows one page of the candidate words; a tap on a word commits it.
 */
public class CandidateBar extends LinearLayout implements CandidateSession {
    private static final int PAGE_SIZE = 6;

    /**
     * Holds DictionaryWord objects; setWords keeps the caller's list itself, not a copy.
     */
    private ArrayList words = new ArrayList();
    private int page;
    private boolean locked;

    public CandidateBar(Context context) {
        super(context);
        setBackgroundColor(0xFFF0F0F0);
    }

    public void setWords(ArrayList words) {
        this.words = words;
        page = 0;
        showPage();
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
        showPage();
    }

    @Override
    public void nextPage() {
        // Moves only if words remain past this page: with 13 words, page 1 goes to page 2 because
        // 12 < 13, page 2 shows word 12 alone, and from page 2 the page stays.
        if ((page + 1) * PAGE_SIZE < words.size())
            page++;
        showPage();
    }

    @Override
    public void prevPage() {
        if (page > 0)
            page--;
        showPage();
    }

    private void showPage() {
        // While locked the old views stay; setLocked(false) redraws the current page.
        if (locked)
            return;
        removeAllViews();
        for (int i = page * PAGE_SIZE; i < Math.min(words.size(), (page + 1) * PAGE_SIZE); i++) {
            final DictionaryWord word = (DictionaryWord) words.get(i);
            TextView view = new TextView(getContext());
            view.setText(word.text);
            view.setTextSize(24);
            view.setTextColor(0xFF000000);
            view.setPadding(24, 8, 24, 8);
            view.setOnClickListener(v -> OpenWnnZHCN.getInstance().commitCandidate(word));
            addView(view);
        }
    }
}
