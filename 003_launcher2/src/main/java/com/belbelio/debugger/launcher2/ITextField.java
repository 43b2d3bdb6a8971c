package com.belbelio.debugger.launcher2;

/**
 * Abstracts a text field, i.e. the access to the underlying (swt) data model.
 */
public interface ITextField {
	/**
	 * observe attaches a UiObserver to this text field.
	 */
	void					observe(UiObserver observer);

	void					setText(String text);
	String					getText();
	void					enable(boolean enable);
}
