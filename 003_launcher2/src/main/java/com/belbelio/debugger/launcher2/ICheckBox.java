/*
 * Abstracts a checkbox so code can set, clear or read its state and register an observer.
 */
package com.belbelio.debugger.launcher2;

public interface ICheckBox
{
	void					observe(UiObserver observer);
	void					check();
	void					uncheck();
	boolean					isChecked();
}
