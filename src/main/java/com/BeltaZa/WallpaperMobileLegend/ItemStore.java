package com.BeltaZa.WallpaperMobileLegend;

/**
 * Item store that keeps utility items on different locations
 */
public interface ItemStore {
	
	/**
	 * Tries to locate a utility item at the given slot location.
	 * 
	 * @param index   The index to locate a utility item
	 * @return The utility item at that slot, or null
	 */
	UtilityItem get(int index);
	
	/**
	 * Assigns a new item at that slot or clears a slot (when null).
	 * 
	 * @param index   The index to set
	 * @param item    The utility item to be set to slot, or null to clear it
	 */
	void set(int index, UtilityItem item);
}
