package com.belbelio.debugger.launcher2.tabs.connection.browser;

/**
 * A class to expose additional information about DebugHardware connections obtained from
 * a browse string.
 *
 */
@SuppressWarnings("restriction")
public class DebugHardwareExtended extends DebugHardware {
	/**
	 * Creates a new instance of class from a string returned from browsing
	 * 
	 * @param browseString browser data returned from a device
	 */
	public DebugHardwareExtended(String browseString) {
		
		/* parse the string into this format: "key1=value1;key2=value2;key3=value3;...keyN=valueN" */
		String[] fields = browseString.split(";");

		// Fields without exactly one '=' are skipped, and a later duplicate key overwrites an
		// earlier one. For example, "numberOfConnections=2;numberOfConnections=3" gives "3".
		for (String field: fields) {
			String[] key_and_value = field.split("=");
			if (2 == key_and_value.length){
				if (key_and_value[0].equals("connectionName")) {
					// The value is passed to the parser in DebugHardware.
					this.parseBrowseString(key_and_value[1]);
				}
				if (key_and_value[0].equals("numberOfConnections")){
					this.activeConnections = key_and_value[1];
				}
				if (key_and_value[0].equals("hardwareType")) {
					this.hardwareType = DebugHardware.HardwareType.getTypeFromName(key_and_value[1]);	
				}
				if (key_and_value[0].equals("fwVersion")){
					// the firmware version is ignored
				}
			}
		}

	}
			
}
