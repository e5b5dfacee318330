package com.zenmebex.internal;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads 16-byte encrypted blocks and returns the decrypted bytes. The input must be a nonzero
 * multiple of 16 bytes, or reading throws IllegalStateException.
 */
public class DecryptingInputStream extends FilterInputStream {
    private static final byte[] invSBox = AesTables.invSbox;
    private static final int[] decTable0 = AesTables.decTable0;
    private static final int[] decTable1 = AesTables.decTable1;
    private static final int[] decTable2 = AesTables.decTable2;
    private static final int[] decTable3 = AesTables.decTable3;
    private final int rounds;
    private final int[] roundKeys;
    private final int[] state = new int[4];
    private final byte[] block = new byte[16];
    private final byte[] output = new byte[16];
    private final byte[][] inverseTables;
    /**
     * 1-based position of the current block within a cycle of defaultChainLength blocks.
     */
    private int round = 1;
    private final int defaultChainLength;
    private final int chainLength;
    /**
     * One byte of read-ahead, so the last block can be recognised. Integer.MAX_VALUE means nothing
     * has been read yet.
     */
    private int nextByte = Integer.MAX_VALUE;
    /**
     * Starting at 16 marks the buffer as used up, so the first read loads a block.
     */
    private int position = 16;
    private int limit = 16;

    private DecryptingInputStream(InputStream in, int rounds, byte[] initialKey, byte[][] decodingTables, int chainLength, int defaultChainLength) {
        // fillBuffer reads single bytes, so buffering keeps those calls off the wrapped stream.
        super(new BufferedInputStream(in, 4096));
        this.rounds = rounds;
        this.roundKeys = AesTables.decryptKeys(initialKey, rounds);
        this.inverseTables = buildInverseTables(decodingTables);
        this.chainLength = chainLength;
        this.defaultChainLength = defaultChainLength;
    }

    public DecryptingInputStream(InputStream in, int rounds, byte[] initialKey, byte[][] decodingTables) {
        // Equal lengths mean every block is decrypted and round never changes.
        this(in, rounds, initialKey, decodingTables, 100, 100);
    }

    @Override
    public int read() throws IOException {
        this.fillBuffer();
        return this.position >= this.limit ? -1 : this.output[this.position++] & 255;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return this.read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int i;
        for (i = off; i < off + len; ++i) {
            this.fillBuffer();
            if (this.position >= this.limit) {
                // Returns i - off, the count copied so far. It returns -1 only when nothing was
                // copied.
                return i == off ? -1 : len - (off + len - i);
            }

            b[i] = this.output[this.position++];
        }

        return len;
    }

    @Override
    public long skip(long n) throws IOException {
        long i;
        // Skipping goes through decryption byte by byte because blocks must be decoded in order.
        for (i = 0L; i < n && this.read() != -1; ++i) {
        }

        return i;
    }

    @Override
    public int available() throws IOException {
        // May block while loading the next block. It counts only bytes left in the current block.
        this.fillBuffer();
        return this.limit - this.position;
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * Does not rewind, matching markSupported returning false.
     */
    @Override
    public synchronized void reset() throws IOException {
    }

    /**
     * Inverts each permutation: for input {2,0,1} the result is {1,2,0}. Every entry must be from
     * 0 to length-1. Negative bytes throw.
     */
    private static byte[][] buildInverseTables(byte[][] encodingTables) {
        byte[][] decodingTables = new byte[encodingTables.length][];

        for(int t = 0; t < encodingTables.length; ++t) {
            decodingTables[t] = new byte[encodingTables[t].length];

            for(int i = 0; i < encodingTables[t].length; ++i) {
                decodingTables[t][encodingTables[t][i]] = (byte)i;
            }
        }

        return decodingTables;
    }

    private int fillBuffer() throws IOException {
        int size;
        if (this.nextByte == Integer.MAX_VALUE) {
            this.nextByte = this.in.read();
        }

        // After a padded final block, position stops at limit below 16, so no further block is
        // loaded.
        if (this.position == 16) {
            this.block[0] = (byte) nextByte;
            if (nextByte < 0)
                throw new IllegalStateException("unexpected block size");

            size = 1;

            while(true) {
                // read may return fewer bytes than asked, so this loops until 16 bytes arrive or
                // the stream ends.
                int r = this.in.read(this.block, size, 16 - size);
                if (r <= 0) {
                    break;
                }

                size += r;
                if (size >= 16) {
                    break;
                }
            }

            if (size < 16)
                throw new IllegalStateException("unexpected block size");

            if (this.chainLength == this.defaultChainLength) {
                this.decryptBlock(this.block, 0, this.output, 0);
            } else {
                // only the first chainLength blocks of each cycle are encrypted, the rest are passed through
                if (this.round <= this.chainLength) {
                    this.decryptBlock(this.block, 0, this.output, 0);
                } else {
                    System.arraycopy(this.block, 0, this.output, 0, this.block.length);
                }

                advanceRound();
            }

            // End of stream here marks this block as the last one. A final byte of 5 gives a limit
            // of 11.
            this.nextByte = this.in.read();
            this.position = 0;
            // the last block carries its padding length in its final byte
            this.limit = this.nextByte < 0 ? 16 - (this.output[15] & 255) : 16;
        }

        return this.limit;
    }

    private void decryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        int[] state = this.state;
        int[] roundKeys = this.roundKeys;
        // Big-endian words. The top byte needs no mask because the sign bits shift out.
        state[0] = (in[inOff] << 24 | (in[inOff + 1] & 255) << 16 | (in[inOff + 2] & 255) << 8 | in[inOff + 3] & 255) ^ roundKeys[0];
        state[1] = (in[inOff + 4] << 24 | (in[inOff + 5] & 255) << 16 | (in[inOff + 6] & 255) << 8 | in[inOff + 7] & 255) ^ roundKeys[1];
        state[2] = (in[inOff + 8] << 24 | (in[inOff + 9] & 255) << 16 | (in[inOff + 10] & 255) << 8 | in[inOff + 11] & 255) ^ roundKeys[2];
        state[3] = (in[inOff + 12] << 24 | (in[inOff + 13] & 255) << 16 | (in[inOff + 14] & 255) << 8 | in[inOff + 15] & 255) ^ roundKeys[3];
        int roundKeyOffset = 4;
        // Each row picks which state word feeds each column. Rows need at least 4 entries, each
        // from 0 to 3.
        byte[] iit0 = this.inverseTables[0];
        byte[] iit1 = this.inverseTables[1];
        byte[] iit2 = this.inverseTables[2];
        byte[] iit3 = this.inverseTables[3];

        int s0;
        int s1;
        int s2;
        int s3;
        // roundKeys must hold 4*(rounds+1) words; for example rounds 10 needs 44.
        for(int r = 1; r < this.rounds; ++r) {
            s0 = decTable0[state[iit0[0]] >>> 24] ^ decTable1[state[iit1[0]] >>> 16 & 255] ^ decTable2[state[iit2[0]] >>> 8 & 255] ^ decTable3[state[iit3[0]] & 255] ^ roundKeys[roundKeyOffset];
            s1 = decTable0[state[iit0[1]] >>> 24] ^ decTable1[state[iit1[1]] >>> 16 & 255] ^ decTable2[state[iit2[1]] >>> 8 & 255] ^ decTable3[state[iit3[1]] & 255] ^ roundKeys[roundKeyOffset + 1];
            s2 = decTable0[state[iit0[2]] >>> 24] ^ decTable1[state[iit1[2]] >>> 16 & 255] ^ decTable2[state[iit2[2]] >>> 8 & 255] ^ decTable3[state[iit3[2]] & 255] ^ roundKeys[roundKeyOffset + 2];
            s3 = decTable0[state[iit0[3]] >>> 24] ^ decTable1[state[iit1[3]] >>> 16 & 255] ^ decTable2[state[iit2[3]] >>> 8 & 255] ^ decTable3[state[iit3[3]] & 255] ^ roundKeys[roundKeyOffset + 3];
            state[0] = s0;
            state[1] = s1;
            state[2] = s2;
            state[3] = s3;
            roundKeyOffset += 4;
        }

        // The last round substitutes through invSBox only and writes the result big-endian.
        s0 = roundKeys[roundKeyOffset];
        out[outOff] = (byte)(s0 >>> 24 ^ invSBox[state[iit0[0]] >>> 24]);
        out[outOff + 1] = (byte)(s0 >>> 16 ^ invSBox[state[iit1[0]] >>> 16 & 255]);
        out[outOff + 2] = (byte)(s0 >>> 8 ^ invSBox[state[iit2[0]] >>> 8 & 255]);
        out[outOff + 3] = (byte)(s0 ^ invSBox[state[iit3[0]] & 255]);
        s1 = roundKeys[roundKeyOffset + 1];
        out[outOff + 4] = (byte)(s1 >>> 24 ^ invSBox[state[iit0[1]] >>> 24]);
        out[outOff + 5] = (byte)(s1 >>> 16 ^ invSBox[state[iit1[1]] >>> 16 & 255]);
        out[outOff + 6] = (byte)(s1 >>> 8 ^ invSBox[state[iit2[1]] >>> 8 & 255]);
        out[outOff + 7] = (byte)(s1 ^ invSBox[state[iit3[1]] & 255]);
        s2 = roundKeys[roundKeyOffset + 2];
        out[outOff + 8] = (byte)(s2 >>> 24 ^ invSBox[state[iit0[2]] >>> 24]);
        out[outOff + 9] = (byte)(s2 >>> 16 ^ invSBox[state[iit1[2]] >>> 16 & 255]);
        out[outOff + 10] = (byte)(s2 >>> 8 ^ invSBox[state[iit2[2]] >>> 8 & 255]);
        out[outOff + 11] = (byte)(s2 ^ invSBox[state[iit3[2]] & 255]);
        s3 = roundKeys[roundKeyOffset + 3];
        out[outOff + 12] = (byte)(s3 >>> 24 ^ invSBox[state[iit0[3]] >>> 24]);
        out[outOff + 13] = (byte)(s3 >>> 16 ^ invSBox[state[iit1[3]] >>> 16 & 255]);
        out[outOff + 14] = (byte)(s3 >>> 8 ^ invSBox[state[iit2[3]] >>> 8 & 255]);
        out[outOff + 15] = (byte)(s3 ^ invSBox[state[iit3[3]] & 255]);
    }

    /**
     * Cycles 1..defaultChainLength. With chainLength 3 and default 5, blocks 1-3 are decrypted and
     * blocks 4-5 are copied.
     */
    private void advanceRound() {
        if (this.round < this.defaultChainLength) {
            ++this.round;
        } else {
            this.round = 1;
        }

    }
}
