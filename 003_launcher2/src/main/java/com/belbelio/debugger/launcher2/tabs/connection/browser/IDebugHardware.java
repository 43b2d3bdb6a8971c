package com.belbelio.debugger.launcher2.tabs.connection.browser;

/**
 * Provides an interface for classes that represent different forms of debug
 * hardware (e.g. USB, network).
 *
 */
public interface IDebugHardware {

	/**
	 * The the transport for the added debug hardware i.e. USB, Network etc
	 * 
	 * @return string showing the transport used by the class
	 */
	public String getTransport();

	/**
	 * Gets the host name of the debug hardware
	 * 
	 * @return host name
	 */
	public String getHostName();

	/**
	 * Determines if the debug hardware represented by the class is available
	 * i.e. is not being used
	 * 
	 * @return true if available
	 */
	public boolean getAvailable();
	
	/**
	 * Returns a string with any additional interesting details about the debug hardware
	 * 
	 * @return Self explanatory
	 */
	public String getDetails();
	
	/**
	 * Returns the IP Address of the debug hardware, or null if not found
	 * @return IP Address as a string
	 */
	public String getIPAddress();
	
	/**
	 * Returns the MAC address of the debug hardware, or null if not found
	 * @return MAC address, or null
	 */
	public String getMACAddress();
	
	/**
	 * Returns a string describing the type of debug hardware
	 * 
	 * @return Self explanatory
	 */
	public String getType();
	
	/**
	 * The device ID of the debug hardware e.g. DSTREAM
	 * 
	 * @return Self explanatory
	 */
	public String getDeviceId();
	
	/**
	 * The number of active connections for the debug hardware
	 * 
	 * @return number of active connections
	 */
	public String getActiveConnections();
	
	/**
	 * The string used to open a connection to the debug hardware
	 * 
	 * @return the connection string
	 */
	public String getConnectionString();

	/**
	 * The string used to open a connection to the debug hardware that is
	 * always a literal IP address and never a hostname registered with a name server.
	 * 
	 * @return the resolved connection string
	 */
	public String getResolvedConnectionString();
	
	/**
	 * Returns a string array detailing information displayed on the debug hardware table
	 * in the connection dialog
	 * 
	 * @return array of strings, one per table column
	 */
	public String[] getTableStrings();
}
