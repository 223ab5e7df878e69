/*
 * Compares two int values with == and returns the result.
 */
package com.BeltaZa.WallpaperMobileLegend;

final class EqualsUtil {
    private EqualsUtil() {
    }

    static boolean equal(int first, int second) {
        return first == second;
    }
}
