/*
 * Builds the AES-128 tables once, when the class loads: the S-box and its inverse, four
 * byte-rotated InvMixColumns tables and ten round constants. decryptKeys expands a 16-byte key
 * through expandKey, then invertKeys turns the round words into a decryption schedule for the
 * equivalent inverse cipher. forIndex is separate and splits an int into 2-bit fields.
 */
package com.zenmebex.internal;

public class AesTables {
    /**
     * Produces 4*(rounds+1) big-endian words. rounds must be at most 10, because each word at a
     * multiple of four uses up one of the ten roundConstants entries.
     */
    private static int[] expandKey(byte[] key, int rounds) throws IllegalArgumentException {
        int KC;
        if (key.length != 16) throw new IllegalArgumentException();

        KC = 4;
        int[] W = new int[4 * (rounds + 1)];
        int RCc = 0;

        for (int i=0; i < KC; i++) {
            // Copies 4 bytes at a time.
            W[i] = key[i*4] << 24 | (key[i*4+1] & 0xff) << 16 |
                    (key[i*4+2] & 0xff) << 8 | key[i*4+3] & 0xff ;
        }
        for (int i=KC; i < 4 * (rounds+1); i++) {
            int temp = W[i-1];
            if (i % KC == 0) {
                temp = subword(rotword(temp)) ^ roundConstants[RCc];
                RCc += 1;
            }
            W[i] = W[i-KC] ^ temp;
        }
        return W;
    }

    static int[] decryptKeys(byte[] key, int rounds) throws IllegalArgumentException {
        // Gets w[] from the key and reverses it for decryption
        return invertKeys(key, expandKey(key, rounds), rounds);
    }

    /**
     * Returns the round keys last to first: the final round key, then rounds rounds-1 down to 1
     * each passed through InvMixColumns, then the original key words.
     */
    private static int[] invertKeys(byte[] key, int[] W, int rounds)
            throws IllegalArgumentException {
        if (key.length != 16) throw new IllegalArgumentException();
        int[] roundConstantsKey = new int[4 * (rounds+1)];
        for (int i=0; i < 4; i++) roundConstantsKey[i] = W[i+4*rounds];
        for (int i=1; i < rounds; i++) {
            // The sbox lookup first undoes the invSbox built into decTable0..3, so the four XORed
            // lookups apply only InvMixColumns to the word.
            int temp0 = W[4*(rounds-i)];
            int b = 4 * i;
            roundConstantsKey[b++] = decTable0[sbox[temp0 >>> 24       ] & 0xff] ^
                    decTable1[sbox[temp0 >>> 16 & 0xff] & 0xff] ^
                    decTable2[sbox[temp0 >>>  8 & 0xff] & 0xff] ^
                    decTable3[sbox[temp0        & 0xff] & 0xff];

            temp0 = W[4*(rounds-i)+1];
            roundConstantsKey[b++] = decTable0[sbox[temp0 >>> 24 & 0xff] & 0xff] ^
                    decTable1[sbox[temp0 >>> 16 & 0xff] & 0xff] ^
                    decTable2[sbox[temp0 >>>  8 & 0xff] & 0xff] ^
                    decTable3[sbox[temp0        & 0xff] & 0xff];

            temp0 = W[4*(rounds-i)+2];
            roundConstantsKey[b++] = decTable0[sbox[temp0 >>> 24 & 0xff] & 0xff] ^
                    decTable1[sbox[temp0 >>> 16 & 0xff] & 0xff] ^
                    decTable2[sbox[temp0 >>>  8 & 0xff] & 0xff] ^
                    decTable3[sbox[temp0        & 0xff] & 0xff];

            temp0 = W[4*(rounds-i)+3];
            roundConstantsKey[b++] = decTable0[sbox[temp0 >>> 24 & 0xff] & 0xff] ^
                    decTable1[sbox[temp0 >>> 16 & 0xff] & 0xff] ^
                    decTable2[sbox[temp0 >>>  8 & 0xff] & 0xff] ^
                    decTable3[sbox[temp0 & 0xff] & 0xff];

        }
        for (int i=0; i < 4; i++) roundConstantsKey[4*rounds+i] = W[i];
        return roundConstantsKey;
    }


    public static byte[][] forIndex(int rounds) {
        byte[][] shifts = new byte[4][];
        // splits each byte of the value into four 2-bit fields
        for (int byteNum=0; byteNum < 4; byteNum++) {
            // Example: 0x1B in the low byte gives the fields {3, 2, 1, 0}, lowest bits first.
            int temp = rounds >>> byteNum * 8;
            shifts[byteNum] = new byte[]{(byte) (temp & 0x3), (byte) (temp >> 2 & 0x3),
                    (byte) (temp >> 4 & 0x3), (byte) (temp >> 6 & 0x3)};
        }
        return shifts;
    }

    private static int rotword(int K) {
        return K << 8 | K >>> 24;
    }

    private static int subword(int K) {
        return sbox[K >>> 24 & 0xff] << 24 |
                (sbox[K >>> 16 & 0xff] & 0xff) << 16 | (sbox[K >>> 8 & 0xff] & 0xff) << 8 |
                sbox[K & 0xff] & 0xff;
    }

    private static int rotate(byte x, int d) {
        int xi = x & 255;
        // Rotates the byte left by d bits. The result may carry bits above 0xff, and the byte cast
        // in the S-box assignment drops them.
        return xi >> 8 - d | xi << d;
    }

    private static byte[] sbox = new byte[256];
    static final byte[] invSbox = new byte[256];
    private static int[] roundConstants = new int[10];
    // these are the dynamic tables, 256 entries each.
    static final int[] decTable0 = new int[256];
    static final int[] decTable1 = new int[256];
    static final int[] decTable2 = new int[256];
    static final int[] decTable3 = new int[256];


    static {
        // poly steps through all 255 nonzero field elements by multiplying by 3, while poly2
        // tracks its inverse. The loop ends when poly returns to 1.
        byte poly = 1, poly2 = 1;
        // generate the forward S-box

        do {
            // multiply poly by 3
            poly = (byte) (((poly & 128) != 0 ? 27 : 0) ^ (poly << 1 ^ poly));
            // divide poly2 by 3
            poly2 = (byte) (poly2 ^ poly2 << 1);
            poly2 = (byte) (poly2 ^ poly2 << 2);
            poly2 = (byte) (poly2 ^ poly2 << 4);
            poly2 = (byte) (poly2 ^ ((poly2 & 128) != 0 ? 9 : 0));
            sbox[poly & 255] = (byte) (99 ^ poly2 ^ rotate(poly2, 1) ^ rotate(poly2, 2) ^
                    rotate(poly2, 3) ^ rotate(poly2, 4));
        } while (poly != 1);
        // Zero has no inverse and the loop never visits it, so its entry is set directly.
        sbox[0] = 99;
        // fill the inverse S-box and the inverse round tables (InvMixColumns of each inverse S-box entry)
        for (int i = 0; i < 256; i++) {
            invSbox[sbox[i] & 255] = (byte) i;
            final int xi = i;
            int xi2 = xi << 1;
            // Doubling in GF(2^8) reduces by 283. For example, 0x80 doubles to 0x100, and XOR with
            // 283 gives 0x1B.
            if (xi2 >= 256) xi2 = xi2 ^ 283;
            int xi3 = xi2 << 1;
            if (xi3 >= 256) xi3 = xi3 ^ 283;
            int xi4 = xi3 << 1;
            if (xi4 >= 256) xi4 = xi4 ^ 283;
            // The bytes are 14x, 9x, 13x and 11x, which form one column of InvMixColumns.
            final int i1 = (xi2 ^ xi3 ^ xi4) << 24 | (xi ^ xi4) << 16
                    | (xi ^ xi3 ^ xi4) << 8 | (xi ^ xi2 ^ xi4);
            // Indexing by sbox[i] makes each table map a byte to InvMixColumns of its inverse
            // S-box value. Tables 1 to 3 hold the same word rotated right by 8, 16 and 24 bits.
            decTable0[sbox[i] & 255] = i1;
            decTable1[sbox[i] & 255] = i1 >>> 8 | i1 << 24;
            decTable2[sbox[i] & 255] = i1 >>> 16 | i1 << 16;
            decTable3[sbox[i] & 255] = i1 << 8 | i1 >>> 24;
        }
        initRcon(283);
    }

    private static void initRcon(int mod) {
        // 16777216 is 1 << 24, so each constant sits in the top byte. For example,
        // roundConstants[8] is 0x1B << 24, after 0x80 overflows and is reduced.
        roundConstants[0] = 16777216;
        int rcon = 1;
        for (int i = 1; i < 10; i++) {
            rcon = rcon << 1;
            if (rcon >= 256) rcon ^= mod;
            roundConstants[i] = rcon << 24;
        }
    }
}
