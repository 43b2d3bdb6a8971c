/*
 * Callback told which setting key changed, along with its previous value.
 */
package com.belbelio.debugger.control;

import com.belbelio.debug.core.interfaces.settings.SettingKey;

public interface IEngineSettingServiceEventListener {

	public void settingsChanged(SettingKey<?> key, Object oldValue);	
}
