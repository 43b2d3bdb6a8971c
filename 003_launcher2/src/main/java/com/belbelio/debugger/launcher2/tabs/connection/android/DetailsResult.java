package com.belbelio.debugger.launcher2.tabs.connection.android;

import java.util.Collection;

/** Interface for parsed information about an Android device.
 * 
 */
public interface DetailsResult
{
	/** ABIs this device supports.
	 * @return Collection of ABI names
	 */
	Collection<String> getABIList();
	
	/** Error encountered while getting the device details.
	 * @return Error message, or null if there is none
	 */
	String getError();
	
	/** String describing the device's main configuration in detail.
	 * @return String describing the device's main configuration in detail
	 */
	String displayString();
	
	/** Status of root availability on the device.
	 * @return True if root access possible.
	 */
	boolean getRootAvailable();
}
