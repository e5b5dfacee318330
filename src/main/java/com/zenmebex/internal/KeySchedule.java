package com.zenmebex.internal;

/**
 * Round keys and S-P tables for {@link BlockCipher#cryptBlock}. The tables are the hidden
 * {@link TableSet} tables (left empty), so a block cannot be deciphered.
 */
class KeySchedule {
    final int[] roundKeys;
    final int[][] sBoxes;

    KeySchedule(int[] roundKeys, int rounds, boolean decrypt, boolean hasPostIP) {
        this.roundKeys = roundKeys;
        this.sBoxes = TableSet.current.tables;
    }
}
