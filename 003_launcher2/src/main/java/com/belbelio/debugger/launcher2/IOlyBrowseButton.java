package com.belbelio.debugger.launcher2;

/**
 * This interface is a way to only expose one single function.
 */
public interface IOlyBrowseButton {
	/**
	 * true enables the browse button and false disables it.
	 */
	void					enable(boolean enable);
}
