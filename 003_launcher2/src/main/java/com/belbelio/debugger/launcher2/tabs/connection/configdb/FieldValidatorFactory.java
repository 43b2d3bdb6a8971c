/*
 * Chooses a validator for a configuration parameter. A single, lazily created instance registers
 * four validators keyed by exact field labels, colon included. getValidator looks up the parameter
 * name, returns a plain non-empty check when the parameter names its own validator class, and
 * otherwise falls back to an accept-all validator.
 */
package com.belbelio.debugger.launcher2.tabs.connection.configdb;

import com.belbelio.debug.configdatabase.interfaces.IParameter;

import java.util.HashMap;
import java.util.Map;

public class FieldValidatorFactory {
	/**
	 * Registered instances are shared by every caller that asks for the same label.
	 */
	private Map<String, IValidator> fieldToValidatorMap = new HashMap<String, IValidator>();
	private static FieldValidatorFactory instance;
	private FieldValidatorFactory() {
		String portFieldName = "Port:";
		String addrFieldName = "Address:";
		String serialPortFieldName = "Local Serial Port:";
		String serialSpeedName = "Connection Speed:";
		registerValidator(portFieldName, new PortTextFieldValidator(portFieldName));
		registerValidator(addrFieldName, new AddressFieldValidator(addrFieldName));
		registerValidator(serialPortFieldName, new SerialPortFieldValidator(serialPortFieldName));
		registerValidator(serialSpeedName, new SerialSpeedFieldValidator(serialSpeedName));
	}
	
	public static FieldValidatorFactory getInstance() {
		if (instance == null) {
			instance = new FieldValidatorFactory();
		}
		return instance;
	}
	
	public IValidator getValidator(IParameter<?> parameter) {
		IValidator v = null;
		String name = parameter.getName();
		String validatorClass = parameter.getDS5Validator();
		// For example, a parameter named "Port:" with no class set gets the port range check,
		// while "Port" without the colon finds nothing and gets the accept-all validator.
		if (validatorClass == null) {
			v = fieldToValidatorMap.get(name);
		} else {
			// parameter specifies validator class explicitly
			v = new TextFieldValidator(name);
		}
		if (v == null) {
			v = new DummyValidator(name);
		}
		return v;
	}
	
	private void registerValidator(String fieldName, IValidator validator) {
		fieldToValidatorMap.put(fieldName, validator);
	}
}
