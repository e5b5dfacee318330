package com.zenmebex.internal;

public class ShuffleUtil {
    public int state;
    public int count;

    // Places up to four characters whose bit in xt equals offset first, the others after them.
    public static char[] shuffle(long xt, char[] env, int offset) {
        char[] representation = new char[env.length];
        int left=0;
        int right = 4;
        for (int i = 0; i < env.length; i++) {
            // Java shifts a long by i mod 64, so bits repeat after 64 characters.
            long mask = (xt >>> i) & 1;
            if (mask == offset && left < 4) {
                representation[left] = env[i];
                left++;
            } else if (right < representation.length) {
                representation[right] = env[i];
                right++;
            } else {
                representation[left] = env[i];
                left++;
            }
        }
        return representation;
    }
}
