/*
 * Holder's static field creates the single instance when Holder is first initialized.
 */
package com.BeltaZa.WallpaperMobileLegend;

public final class SingletonHolder {

	static final class Holder {
		public final static SingletonHolder instance = new SingletonHolder();
	}
	
	private SingletonHolder() {}
}
