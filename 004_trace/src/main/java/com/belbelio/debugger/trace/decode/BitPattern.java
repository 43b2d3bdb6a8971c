package com.belbelio.debugger.trace.decode;

public class BitPattern {
    // Builds a mask with a set bit for every '0' or '1' in the pattern; whitespace is ignored
    public static int mask(String pattern) {
        int mask = 0;
        int m0 = 0;
        int m1 = 1;
        char[] chars = pattern.toCharArray();
        for (char c : chars) {
            switch (c) {
            case '0':
                mask = (mask << m1) + m1;
                break;
            case '1':
                mask = (mask << m1) + m1;
                break;
            // Any other character is a don't-care bit: it takes a position but is never compared.
            default:
                mask = (mask << m1) + m0;
                break;
            case ' ':
            case '\t':
                // do nothing!
                break;
            }
        }
        return mask;
    }

    // Builds the expected value with a set bit for every '1' in the pattern; whitespace is ignored
    public static int value(String pattern) {
        int value = 0;
        int m0 = 0;
        int m1 = 1;
        char[] chars = pattern.toCharArray();
        for (char c : chars) {
            switch (c) {
            case '1':
                value = (value << m1) + m1;
                break;
            default:
                value = (value << m1) + m0;
                break;
            case ' ':
            case '\t':
                // do nothing!
                break;
            }
        }
        return value;
    }

    /**
     * The last pattern character lines up with bit 0 of op. Example: "1x0 1" gives mask 1011 and
     * value 1001, so op 1101 matches. Beyond 32 significant characters, the earliest bits shift
     * out.
     */
    public static boolean matches(int op, String pattern) {
        int lhs = op & mask(pattern);
        int rhs = value(pattern);
        if (lhs == rhs) {
            return true;
        }
        return false;
    }
}
