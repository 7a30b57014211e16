/*
 * Holds the typed chars in a StringBuilder and up to two more layers of segments; getText returns
 * either the typed text or one layer's segments joined in order.
 */
package com.solnora.ime.chaowen;

/**
 * The text being composed. Layer 0 is what was typed; higher layers hold the segments a candidate
 * source makes of it.
 */
public class ComposingText {
    private final StringBuilder typed = new StringBuilder();
    private final ComposingSegment[][] layers = new ComposingSegment[3][];
    private int layer = 0;

    public String getText(int layer) {
        if (layer == 0)
            return typed.toString();
        // Layers 1 and 2 are read from layers; a layer never set gives an empty string.
        StringBuilder text = new StringBuilder();
        if (layers[layer] != null)
            for (ComposingSegment segment : layers[layer])
                text.append(segment.string);
        return text.toString();
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setSegments(int layer, ComposingSegment[] segments) {
        layers[layer] = segments;
    }

    /** Appends typed text to layer 0. */
    public void append(String text) {
        typed.append(text);
    }

    /** Deletes the typed chars from start to end of layer 0. */
    public void delete(int start, int end) {
        // Follows StringBuilder.delete: an end past the length stops at the end, e.g. delete(0,
        // 99) on "ni" empties it.
        typed.delete(start, end);
    }
}
