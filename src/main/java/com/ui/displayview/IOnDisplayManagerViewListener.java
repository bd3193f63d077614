package com.ui.displayview;

/**
 * display manager Touch listener
 */
public interface IOnDisplayManagerViewListener {
	/**
	 * Called when a touch begins on the display manager view; the interface takes no arguments and
	 * returns nothing.
	 */
	void onTouchStart();
}
