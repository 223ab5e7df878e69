/*
 * Holds the State enum with four playback states.
 */
package com.BeltaZa.WallpaperMobileLegend;

public final class PlaybackStates {

	enum State {
		Stopped,
		
		Preparing,
		
		Playing,
		
		Paused
		
	}
}
