package com.BeltaZa.WallpaperMobileLegend;

import java.util.Arrays;

/**
 * Item store backed by a fixed-capacity array that is created
 * on the first assignment.
 */
public final class ArrayStore implements ItemStore {

	/**
	 * One past the highest index that was assigned a non-null item
	 */
	private int size;
	
	/**
	 * The item array
	 */
	private UtilityItem[] items;
	
	/**
	 * The maximum number of slots
	 */
	private int capacity;
	
	/**
	 * Creates a new ArrayStore instance with a default capacity
	 * of 10 utility items.
	 */
	public ArrayStore() {
		this(10);
	}
	
	/**
	 * Creates a new ArrayStore instance with a specific capacity.
	 */
	public ArrayStore(int capacity) {
		this.capacity = capacity;
	}

	@Override
	public final UtilityItem get(int index) {
		// Returns null for any index before the first valid set, or outside 0..size-1.
		return (index < 0 || index >= size || items == null)
				? null
				: items[index];
	}

	@Override
	public final void set (int index, UtilityItem item) {
		// Indexes outside 0..capacity-1 are ignored silently.
		if (index >= 0 && index < capacity) {
			
			// create if non-existing
			if (items == null) { items = new UtilityItem[capacity]; }
			
			// set item
			items[index] = item;
			
			// adjust size
			if (item != null && index >= size) { size = index + 1; }
		}
	}
	
	@Override
	public final boolean equals(Object obj) {
		
		if (obj == this) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (!getClass().equals(obj.getClass())) {
			return false;
		}
		
		ArrayStore other = (ArrayStore)obj;
		
		return EqualsUtil.equal(size, other.size)
			&& Arrays.equals(items, other.items);
	}

	@Override
	public final int hashCode() {
		int hash = HashUtil.hash(23, size);
		return HashUtil.hashArray(hash, items);
	}
	
	@Override
	public final String toString() {
		
		String s = "";
		
		s += getClass().getName() + "{";
		for (int i = 0; i < this.size; ++i) {
			if (i > 0) { s += ", "; }
			if (items[i] == null) {
				s += i + ":null";
			} else {
				s += i + ":" + items[i].toString();
			}
		}
		
		s += "}";
		
		return s;
	}
}
