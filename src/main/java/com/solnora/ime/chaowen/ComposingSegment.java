/*
 * A plain holder of one segment's string and the span it covers; the constructor sets the three
 * public fields without checks.
 */
package com.solnora.ime.chaowen;

/**
 * A piece of one layer of the composing text, covering the positions from to to of layer 0.
 */
public class ComposingSegment {
    public String string;
    public int from;
    public int to;

    public ComposingSegment(String string, int from, int to) {
        this.string = string;
        this.from = from;
        this.to = to;
    }
}
