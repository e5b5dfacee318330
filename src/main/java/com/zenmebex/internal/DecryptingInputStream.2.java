package com.zenmebex.internal;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that decrypts 8-byte blocks with a TEA-style block cipher.
 */
class TeaDecryptingInputStream extends FilterInputStream {
    private static final short delta = (short) (int) ((Math.sqrt(5.0) - 1.0) * Math.pow(2.0, 15.0));

    private final int decryptedPerCycle;
    private final int cycleLength;

    /**
     * Round count min 5, max 16
     */
    private int roundCount;
    /**
     * Mode 3 chains blocks as in CBC
     */
    private int cipherMode;
    private int xorKey;
    private int productKey;
    private int lowKey;
    private int highKey;
    private int nextByte = Integer.MAX_VALUE;
    private int blockCounter = 1;
    private byte[] block = new byte[8];
    private byte[] previousBlock = new byte[8];
    private byte[] savedBlock = new byte[8];
    private int blockPos = 8;
    private int blockSize = 8;

    private TeaDecryptingInputStream(InputStream in, int[] key, int keyTweak, byte[] iv, int rounds, int mode, int decryptedPerCycle, int cycleLength) throws IOException {
        super(new BufferedInputStream(in, 4096));
        this.roundCount = Math.min(Math.max(rounds, 5), 16);
        this.cipherMode = mode;
        if (this.cipherMode == 3) {
            System.arraycopy(iv, 0, this.previousBlock, 0, 8);
        }
        this.setKey(((key[0] & 0xFFFFFFFFL) << 32) | (key[1] & 0xFFFFFFFFL), keyTweak);
        this.decryptedPerCycle = decryptedPerCycle;
        this.cycleLength = cycleLength;
    }

    public TeaDecryptingInputStream(InputStream in, int[] key, int keyTweak, byte[] iv, int rounds, int mode) throws IOException {
        this(in, key, keyTweak, iv, rounds, mode, 100, 100);
    }

    @Override
    public int read() throws IOException {
        this.fillBlock();
        if (this.blockPos < this.blockSize) {
            return this.block[this.blockPos++] & 255;
        } else {
            return -1;
        }
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        for (int i = off, ie = off + len; i < ie; i++) {
            this.fillBlock();
            if (this.blockPos < this.blockSize) {
                b[i] = this.block[this.blockPos++];
            } else {
                if (i == off) {
                    return -1;
                }
                return len - (ie - i);
            }
        }
        return len;
    }

    @Override
    public long skip(long skip) throws IOException {
        long downloaded = 0;
        while (downloaded < skip && read() != -1) {
            downloaded++;
        }
        return downloaded;
    }

    @Override
    public int available() throws IOException {
        this.fillBlock();
        return this.blockSize - this.blockPos;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    private void setKey(long key, int tweak) {
        if (tweak == 0) {
            this.setKey(key);
        } else {
            this.lowKey = (int) key;
            this.productKey = this.lowKey * tweak;
            this.xorKey = tweak ^ this.lowKey;
            this.highKey = (int) (key >> 32);
        }
    }

    private void setKey(long key) {
        this.lowKey = (int) key;
        long k1 = key >> 3;
        this.productKey = (int) ((delta * k1) >> 32);
        this.xorKey = (int) (key >> 32);
        this.highKey = (int) (k1 + delta);
    }

    private void decryptBlock() {
        if (this.cipherMode == 3) {
            System.arraycopy(this.block, 0, this.savedBlock, 0, this.block.length);
        }
        int left = ((((int) this.block[0]) << 24) & 0xFF000000) + ((((int) this.block[1]) << 16) & 0x00FF0000) + ((((int) this.block[2]) << 8) & 0x0000FF00) + (this.block[3] & 0x000000FF);
        int right = ((((int) this.block[4]) << 24) & 0xFF000000) + ((((int) this.block[5]) << 16) & 0x00FF0000) + ((((int) this.block[6]) << 8) & 0x0000FF00) + (this.block[7] & 0x000000FF);
        for (int r = 0; r < this.roundCount; r++) {
            right -= ((this.roundCount - r) * delta + left) ^ ((left << 4) + this.xorKey) ^ ((left >>> 5) + this.highKey);
            left -= ((right << 4) + this.lowKey) ^ (delta * (this.roundCount - r) + right) ^ ((right >>> 5) + this.productKey);
        }
        this.block[0] = (byte) (left >> 24);
        this.block[1] = (byte) (left >> 16);
        this.block[2] = (byte) (left >> 8);
        this.block[3] = (byte) (left);
        this.block[4] = (byte) (right >> 24);
        this.block[5] = (byte) (right >> 16);
        this.block[6] = (byte) (right >> 8);
        this.block[7] = (byte) (right);
        if (this.cipherMode == 3) {
            this.xorWithPreviousBlock();
            System.arraycopy(this.savedBlock, 0, this.previousBlock, 0, this.savedBlock.length);
        }
    }

    private void xorWithPreviousBlock() {
        for (int i = 0; i < 8; i++) {
            this.block[i] ^= this.previousBlock[i];
        }
    }


    private int fillBlock() throws IOException {
        if (this.nextByte == Integer.MAX_VALUE) {
            this.nextByte = this.in.read();
        }
        if (this.blockPos == 8) {
            this.block[0] = (byte) this.nextByte;
            if (this.nextByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int read = 1;
            for (; ; ) {
                int done = this.in.read(block, read, 8 - read);
                if ((done > 0) && ((read += done) < 8)) {
                    continue;
                }
                break;
            }
            if (read < 8) {
                throw new IllegalStateException("unexpected block size");
            }
            if ((this.decryptedPerCycle == this.cycleLength) || (this.blockCounter <= this.decryptedPerCycle)) {
                decryptBlock();
            }
            if (this.decryptedPerCycle != this.cycleLength) {
                this.advanceBlockCounter();
            }
            this.nextByte = this.in.read();
            this.blockPos = 0;
            this.blockSize = this.nextByte < 0 ? 8 - (this.block[7] & 0xff) : 8;
        }
        return this.blockSize;
    }

    private void advanceBlockCounter() {
        if (this.blockCounter < this.cycleLength) {
            this.blockCounter++;
        } else {
            this.blockCounter = 1;
        }
    }

}
