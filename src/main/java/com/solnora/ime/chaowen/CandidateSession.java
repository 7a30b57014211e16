/*
 * Lets a candidate source lock the display and step it between pages; CandidateBar implements it.
 */
package com.solnora.ime.chaowen;

/**
 * The paged display of candidate words.
 */
public interface CandidateSession {
    /** While locked, page moves are not shown yet. */
    void setLocked(boolean locked);

    void nextPage();

    void prevPage();
}
