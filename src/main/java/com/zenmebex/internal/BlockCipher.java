package com.zenmebex.internal;

public class BlockCipher {

    private static void reverseArray(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }

    /**
     * Encodes/decodes one 64-bit block.
     *
     * @param inHi Input value, high bits.
     * @param inLo Input value, low bits.
     * @param encrypt Set to true for encryption, false for decryption.
     * @param roundNum The number of rounds.
     * @param roundKey The expanded key.
     * @param sBoxes S-P tables.
     * @param result Will hold the result[hi,lo].
     */
    public static void cryptBlock(int inHi, int inLo, boolean encrypt, int roundNum, int[] roundKey,
                               int[][] sBoxes, int[] result) {
        int loTemp;
        int hi = inHi;
        int lo = inLo;

        if (!encrypt) { // decryption uses the round keys in reverse order
            reverseArray(roundKey);
        }

        for (int i=0; i<roundNum; i++) {
            loTemp = lo ^ roundKey[i];
            lo = hi ^ feistel(loTemp, sBoxes);
            hi = loTemp;
        }

        int outHi = lo ^ roundKey[roundKey.length-2];
        int outLo = hi ^ roundKey[roundKey.length-1];

        if (!encrypt) { // restore the original key order
            reverseArray(roundKey);
        }
        result[0] = outLo;
        result[1] = outHi;
    }

    /**
     * The Feistel function.
     * @param input F Function's input.
     * @param g S-P boxes.
     * @return Output of Feistel function.
     */
    private static int feistel(int input, int[][] g) {
        return (g[0][(input >>> 24) & 0xff] + g[1][(input >>> 16) & 0xff]
                ^ g[2][(input >>> 8) & 0xff]) + g[3][input & 0xff];
    }
}
