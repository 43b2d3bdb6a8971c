/*
 * Composite that keeps named options as strings and tells registered listeners each time one is
 * set; it can also be linked to a text field whose content serves as its value.
 */
package com.belbelio.debugger.launcher2.tabs.files;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SelectionContainer extends Composite {
	/**
	 * Booleans are stored as "true" or "false" through String.valueOf.
	 */
	private Map<String, String> options = new HashMap<String, String>();
	private List<IOptionListener> listeners = new ArrayList<IOptionListener>();
	private Text valueField ;
	
	public SelectionContainer(Composite parent, int style) {
		super(parent, style);
	}
	
	public void setValueField(Text txt) {
		valueField = txt ;
	}
	
	/**
	 * The map is updated before listeners run, so a listener reading the option sees the new
	 * value.
	 */
	public void setOption(String name, String value) {
		options.put(name, value);
		fireOptionSet(name, value);
	}
	
	protected void fireOptionSet(String name, String value) {
		for (IOptionListener listener : listeners) {
			listener.optionSet(name, value);
		}
	}
	
	public void setOption(String name, boolean value) {
		setOption(name, String.valueOf(value));
	}
	
	/**
	 * An absent option yields def; any stored value other than "true", ignoring case, reads as
	 * false.
	 */
	public boolean getBooleanOption(String name, boolean def) {
		return Boolean.parseBoolean(getStringOption(name, String.valueOf(def)));
	}
	
	public String getStringOption(String name, String def) {
		String value = options.get(name);
		if (value != null) {
			return value;
		}
		else {
			return def;
		}
	}
	
	/**
	 * Returns the map itself; changes made through it do not notify listeners.
	 */
	public Map<String, String> getOptions() {
		return options;
	}
	
	public void addOptionListener(IOptionListener listener) {
		listeners.add(listener);
	}

	/**
	 * Null when no text field has been attached with setValueField.
	 */
	public String getValue() {
		if (valueField!=null) {
			return valueField.getText();
		}
		
		return null ;
	}

	/**
	 * Has no effect until setValueField has been called.
	 */
	public void setValue(String initialValue) {
		if (valueField!=null) {
			valueField.setText(initialValue);
		}
		
	}

}
