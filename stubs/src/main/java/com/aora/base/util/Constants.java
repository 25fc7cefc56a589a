// Stand-in for the maker's base library Constants: build flags.
package com.aora.base.util;

public class Constants {
	/** Build for keyboard (non-touch) phones. */
	public static boolean isKeyboardVersion = false;
}
