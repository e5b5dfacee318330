package com.zenmebex.internal;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that deciphers the wrapped stream in 8-byte blocks using
 * {@link BlockCipher#cryptBlock}. The last byte of the final block holds
 * the number of padding bytes in that block.
 */
public class BlockCipherInputStream extends FilterInputStream {

    private KeySchedule cipher;
    private final int rounds;
    /** buffer used in <code>decodeBlock</code> */
    private int[] halves;
    private byte[] block, chain, savedChain;
    private int mode, counter = 1, nextByte = Integer.MAX_VALUE;
    /** index of the next byte in <code>block</code>, and the number of valid bytes in it */
    private int position, blockLength;
    /** length of the block cycle, and how many blocks of each cycle get deciphered */
    private final int maxCounter, interval;

    /**
     * @param in InputStream.
     * @param KS The round key.
     * @param iv The initialization vector, 8 bytes; used only in CBC mode.
     * @param roundNum The number of rounds.
     * @param hasPostIP Passed on to the key schedule.
     * @param mode The mode of operation; 2 selects CBC.
     * @param pos Number of blocks of each cycle that get deciphered.
     * @param maxCtr Length of the block cycle.
     * @throws IOException Some I/O error may be occurred.
     */
    private BlockCipherInputStream(InputStream in, int[] KS, byte[] iv, int roundNum,
                                               boolean hasPostIP, int mode, int pos, int maxCtr) throws IOException {
        super(new BufferedInputStream(in, 4096));
        rounds = Math.min(Math.max(roundNum, 3), 16); // 3 <= n <= 16
        // Initialize all memories.
        block = new byte[8]; // the current plainblock
        chain = new byte[8]; // the previous block
        savedChain = new byte[8]; // used as a temporary
        halves = new int[2]; // buffer used in decodeBlock()
        position = 8; // forces a refill on the first read
        blockLength = 8;
        this.mode = mode; // the mode of operation
        if (mode == 2) // is CBC mode
            System.arraycopy(iv, 0, chain, 0, chain.length);
        cipher = new KeySchedule(KS, rounds, true, hasPostIP);
        this.interval = pos;
        this.maxCounter = maxCtr;
    }

    /**
     * Deciphers every block.
     */
    public BlockCipherInputStream(InputStream in, int[] KS, byte[] iv, int roundNum,
                                          boolean hasPostIP, int mode) throws IOException {
        this(in, KS, iv, roundNum, hasPostIP, mode, 100, 100);
    }

    /**
     * Reads one deciphered byte.
     */
    @Override
    public int read() throws IOException {
        refillBlock();
        if (position < blockLength) {
            return (block[position++] & 0x000000ff);
        }
        return -1;
    }

    /**
     * Reads a number of deciphered bytes, starting at the specified offset.
     * @param b Output buffer.
     * @param off Start position.
     * @param len Number of bytes to read.
     * @throws IOException
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int max = off + len, count;
        for (count = off; count < max; count++) {
            refillBlock();
            if (position < blockLength) {
                b[count] = block[position++];
            } else { // end of stream reached
                if (count == off)
                    return -1;
                return len - (max - count);
            }
        }
        return len;
    }

    /**
     * Skips deciphered bytes one at a time until <code>n</code> bytes are
     * skipped or the end of the stream is reached.
     * @param n Number of bytes to skip.
     * @return The actual number of bytes skipped.
     */
    @Override
    public long skip(long n) throws IOException {
        long count;
        for (count = 0; count < n; count++) {
            if (read() == -1)
                break;
        }
        return count;
    }

    /**
     * The number of deciphered bytes left in the current block.
     * @throws IOException Some I/O error may be occurred.
     */
    @Override
    public int available() throws IOException {
        refillBlock();
        return blockLength - position;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * Deciphers the current 8 byte <code>block</code>.
     */
    private void decodeBlock() {
        int i;
        if (mode == 2) // is CBC mode
            System.arraycopy(block, 0, savedChain, 0, block.length);
        int hi = ((block[0] << 24) & 0xff000000) + ((block[1] << 16) & 0xff0000)
                + ((block[2] << 8) & 0xff00) + (block[3] & 0xff);
        int lo = ((block[4] << 24) & 0xff000000) + ((block[5] << 16) & 0xff0000)
                + ((block[6] << 8) & 0xff00) + (block[7] & 0xff);
        BlockCipher.cryptBlock(hi, lo, false, rounds, cipher.roundKeys, cipher.sBoxes, halves);
        int h = halves[0]; int l = halves[1];
        block[0] = (byte)(h >> 24); block[1] = (byte)(h >> 16);
        block[2] = (byte)(h >> 8); block[3] = (byte)h;
        block[4] = (byte)(l >> 24); block[5] = (byte)(l >> 16);
        block[6] = (byte)(l >> 8); block[7] = (byte)l;
        if (mode == 2) { // is CBC mode
            for (i=0; i<8; i++) {
                block[i] = (byte)(block[i] ^ chain[i]);
            }
            System.arraycopy(savedChain, 0, chain, 0, savedChain.length);
        }
    }

    /**
     * Loads and deciphers the next block once the current one is used up.
     * @return The number of valid bytes in <code>block</code>.
     * @throws IOException Some I/O error may be occurred.
     */
    private int refillBlock() throws IOException {
        if (nextByte == Integer.MAX_VALUE) // the first call to read()
            nextByte = in.read();
        // each block refresh
        if (position == 8) {
            block[0] = (byte)nextByte;
            if (nextByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int count = 1;
            do {
                int available = in.read(block, count, 8 - count);
                if (available <= 0) // -1 at end of stream
                    break;
                count = count + available; // append to block array
            } while (count < 8);
            if (count < 8) {
                throw new IllegalStateException("unexpected block size");
            }
            if (interval == maxCounter) {
                decodeBlock();
            } else {
                if (counter <= interval)
                    decodeBlock();
                incCounter();
            }
            nextByte = in.read();
            position = 0;
            if (nextByte < 0) { // this is the last block; its last byte is the pad count
                blockLength = 8 - (block[7] & 0xff);
            } else {
                blockLength = 8;
            }
        }
        return blockLength;
    }

    /**
     * Increases the counter, wrapping back to 1 after <code>maxCounter</code>.
     */
    private void incCounter() {
        if (counter < maxCounter)
            counter++;
        else
            counter = 1;
    }
}
