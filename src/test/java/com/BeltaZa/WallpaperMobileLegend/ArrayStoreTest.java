/*
 * Plain JUnit tests of ArrayStore, a slot store of capacity 4 here. They cover reading back by
 * slot, ignoring slots outside the capacity, the size shown by toString, and equality by the item
 * in each slot.
 */
package com.BeltaZa.WallpaperMobileLegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ArrayStoreTest {
    private final UtilityItem first = new UtilityItem();
    private final UtilityItem second = new UtilityItem();

    /**
     * Fills slots from 0 in argument order.
     */
    private static ArrayStore store(UtilityItem... slots) {
        ArrayStore store = new ArrayStore(4);
        for (int i = 0; i < slots.length; i++) {
            store.set(i, slots[i]);
        }
        return store;
    }

    @Test
    public void itemsSetInSlotsAreReadBack() {
        ItemStore store = new ArrayStore(4);
        store.set(0, first);
        store.set(2, second);
        assertSame(first, store.get(0));
        assertNull(store.get(1));
        assertSame(second, store.get(2));
    }

    @Test
    public void slotsOutsideTheCapacityAreIgnoredAndTheSizeFollowsTheHighestItem() {
        ArrayStore store = new ArrayStore(4);
        // Slots -1 and 4 lie outside capacity 4, so nothing is stored and toString still lists no
        // slots.
        store.set(-1, first);
        store.set(4, first);
        assertNull(store.get(-1));
        assertNull(store.get(4));
        assertEquals("com.BeltaZa.WallpaperMobileLegend.ArrayStore{}", store.toString());

        // Null in slot 3 doesn't extend the size, but an item in slot 1 does, to 2, with slot 0
        // shown as null.
        store.set(3, null);
        store.set(1, first);
        assertNull(store.get(3));
        assertEquals("com.BeltaZa.WallpaperMobileLegend.ArrayStore{0:null, 1:" + first + "}", store.toString());

        // Clearing slot 1 leaves the size at 2.
        store.set(1, null);
        assertNull(store.get(1));
        assertEquals("com.BeltaZa.WallpaperMobileLegend.ArrayStore{0:null, 1:null}", store.toString());
    }

    @Test
    public void storesWithTheSameItemsInTheSameSlotsAreEqual() {
        assertEquals(store(first, null, second), store(first, null, second));
        assertEquals(store(first, null, second).hashCode(), store(first, null, second).hashCode());
        assertNotEquals(store(first, null, second), store(first, null, first));
        ArrayStore cleared = store(first, second);
        cleared.set(1, null);
        // A store whose slot 1 was set and then cleared has size 2, and it differs from a store of
        // size 1 holding the same item.
        assertNotEquals(store(first, null), cleared);
        assertNotEquals(store(first), new ArrayStore(4));
    }
}
