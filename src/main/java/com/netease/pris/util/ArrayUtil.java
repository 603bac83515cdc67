/*
 * Static helpers for arrays. One compares two byte arrays element by element. The copy helpers
 * each allocate a fresh array of a requested size and fill its front from a source array, which
 * lets callers grow or shrink a buffer.
 */
package com.netease.pris.util;

public abstract class ArrayUtil {
    /**
     * Array comparison
     *
     * @param first the first array
     * @param second the second array
     * @return if the two arrays are with the same values
     */
    public static boolean arrayEquals(byte[] first, byte[] second) {
        // If either array is null, even when both are, or if the lengths differ, the result is
        // false; only equal-length arrays reach the element loop.
        if (first != null && second != null && first.length == second.length) {
            for (int i = 0; i < first.length; ++i) {
                if (first[i] != second[i]) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Copies the first length elements into a new array of newLength, so length may not exceed
     * source.length or newLength. The tail keeps default values: copyInts({1,2,3}, 2, 4) gives
     * {1,2,0,0}. A length of zero or less skips the copy.
     */
    public static byte[] copyBytes(byte[] source, int length, int newLength) {
        byte[] bytes = new byte[newLength];
        if (length > 0) {
            System.arraycopy(source, 0, bytes, 0, length);
        }

        return bytes;
    }

    public static char[] copyChars(char[] source, int length, int newLength) {
        char[] bytes = new char[newLength];
        if (length > 0) {
            System.arraycopy(source, 0, bytes, 0, length);
        }

        return bytes;
    }

    public static int[] copyInts(int[] source, int length, int newLength) {
        int[] bytes = new int[newLength];
        if (length > 0) {
            System.arraycopy(source, 0, bytes, 0, length);
        }

        return bytes;
    }

    public static String[] copyStrings(String[] source, int length, int newLength) {
        String[] strings = new String[newLength];
        if (length > 0) {
            System.arraycopy(source, 0, strings, 0, length);
        }

        return strings;
    }

    public static boolean[] copyBooleans(boolean[] source, int length, int newLength) {
        boolean[] booleans = new boolean[newLength];
        if (length > 0) {
            System.arraycopy(source, 0, booleans, 0, length);
        }

        return booleans;
    }
}
