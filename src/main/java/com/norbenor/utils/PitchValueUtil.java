package com.norbenor.utils;

/**
 * Pitch ratio for moving a piece from one key to another. Both indices point into the pitch
 * dialogs' list of twelve keys A, #A/bB, B, ... bA/#G, one semitone apart.
 */
public class PitchValueUtil {

    /**
     * Ratio for the original key i and the new key j: 2^((j - i) / 12), e.g. A (0) to C (3)
     * gives 2^(3/12) = 1.189; the same key gives 1.
     */
    public double getPitchValue(int i, int j) {
        return Math.pow(2, (j - i) / 12.0);
    }
}
