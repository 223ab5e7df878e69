/*
 * Folds ints into a running hash as 37 times the seed plus the value, wrapping on int overflow.
 */
package com.BeltaZa.WallpaperMobileLegend;

final class HashUtil {
    private static final int PRIME = 37;

    private HashUtil() {
    }

    static int hash(int seed, int value) {
        return PRIME * seed + value;
    }

    /**
     * Folds each element's hashCode into seed; a null array or element counts as 0.
     */
    static int hashArray(int seed, Object[] array) {
        if (array == null) {
            return hash(seed, 0);
        }
        int result = seed;
        for (Object element : array) {
            // For seed 17 and hash codes 5 then null: 17*37+5 = 634, then 634*37+0 = 23458. An
            // empty array returns the seed.
            result = hash(result, element == null ? 0 : element.hashCode());
        }
        return result;
    }
}
