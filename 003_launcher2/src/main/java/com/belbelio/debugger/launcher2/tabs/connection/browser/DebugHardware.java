package com.belbelio.debugger.launcher2.tabs.connection.browser;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Contains details of a debug hardware device. One of these containers is created for each response of
 * a browse for hardware command.
 *
 */
public class DebugHardware implements IDebugHardware
{
	/**
	 * Each type pairs a display name with the response code found in browse strings. UNKNOWN has
	 * an empty response code.
	 */
	public enum HardwareType
	{
		DSTREAM("DSTREAM", "DST_ANS"), 
		RVI("RealView-ICE", "RVI_ANS"),
		VSTREAM("VSTREAM", "VIC_ANS"), 
		UNKNOWN("Unknown", "");

		private HardwareType(String name, String response)
		{
			this.name = name;
			this.response = response;
		}
		
		public String getName()
		{
			return name;
		}

		/**
		 * Unmatched codes map to UNKNOWN. An empty code also maps to UNKNOWN through its own
		 * entry.
		 */
		static HardwareType getTypeFromResponse(String response)
		{
			for (HardwareType ht : values())
			{
				if (ht.response.equals(response))
					return ht;
			}
			return UNKNOWN;
		}

		/**
		 * This matches the enum constant name, not the display name: "RVI" matches, "RealView-ICE"
		 * does not.
		 */
		static HardwareType getTypeFromName(String name)
		{
			for (HardwareType ht : values())
			{
				if (ht.toString().equals(name))
					return ht;
			}

			return UNKNOWN;

		}

		private String name;
		private String response;
	};

	/** Return true if the given host is a valid internet host that can be looked up OK.
	 * Returns false otherwise.
	 * 
	 * @param hostname to look up
	 * @return true if it can be looked up, false otherwise
	 */
	private boolean canLookupHost(String hostname)
	{
		boolean successfulLookup = false;
		try
		{
			// getByName may do a DNS lookup and block, so constructing a DebugHardware can wait on
			// the network.
			InetAddress addr = InetAddress.getByName(hostname);
			
			if (addr != null)
			{
				successfulLookup = true;
			}
		}
		catch (UnknownHostException e)
		{
			// do nothing, successfulLookup = false indicates this 
		}
		return successfulLookup;
	}
	
	/** Describing a physical target.
	 * 
	 * @param browseString from that target
	 */
	public DebugHardware(String browseString)
	{
		parseBrowseString(browseString);
	}

	/** Parse the raw browse string into its fields.
	 * 
	 * @param browseString
	 */
	void parseBrowseString(String browseString)
	{
		// Browse strings are comma-separated in the order connection, IP, response code, MAC.
		// Missing trailing fields become "" or UNKNOWN.
		String[] splits = browseString.split(",");

		connectionString = splits[CONNECTION_INDEX];
		// The connection string must start with a four-character prefix such as "USB:", or
		// substring throws. "PFX:board" gives hostname "board".
		hostname = connectionString.substring(4);

		if (splits.length > IP_INDEX)
		{
			ipAddress = splits[IP_INDEX];
		}
		else
		{
			ipAddress = "";
		}

		if (splits.length > MAC_INDEX)
		{
			macAddress = splits[MAC_INDEX];
		}
		else
		{
			macAddress = "";
		}

		if (splits.length > RESPONSE_INDEX)
		{
			hardwareType = HardwareType.getTypeFromResponse(splits[RESPONSE_INDEX]);
		}
		else
		{
			hardwareType = HardwareType.UNKNOWN;
		}
		
		String prefix = connectionString.substring(0,4);
		
		if ("USB:".equals(prefix) || canLookupHost(hostname))
		{
			resolvedConnectionString = connectionString;
		}
		else
		{
			// Use IP address instead
			
			resolvedConnectionString = prefix + ipAddress;
		}
	}

	/**
	 * For subclasses that set the fields themselves; any field they skip stays null.
	 */
	protected DebugHardware()
	{
	}

	@Override
	/** A writeable version.
	 * 
	 */
	public String toString()
	{
		// The output is "connection,IP", which parseBrowseString reads back with an empty MAC and
		// type UNKNOWN.
		return connectionString + ',' + ipAddress;
	}
	
	/** @return String uniquely identifying the connection transport method */
	public String getTransport()
	{
		// The first three characters, so "USB:x" gives "USB".
		return connectionString.substring(0, 3);
	}
	
	/** @return String identifying the connected hardware */
	public String getHostName()
	{
		return hostname;
	}
	
	/** @return the IP address associated with this device */
	public String getIPAddress()
	{
		return ipAddress;
	}
	
	/** @return the MAC addess associated with this device */
	public String getMACAddress()
	{
		return macAddress;
	}
	
	/** @return the hardware type */
	public String getType()
	{
		return hardwareType.getName();
	}
	
	/** @return the number of connections currently associated with this device */
	public String getActiveConnections()
	{
		// This class never assigns activeConnections, so it is null unless a subclass sets it.
		return activeConnections;
	}
	
	/** @return the connection token for this device */
	public String getConnectionString()
	{
		return connectionString;
	}
		
	/** Uses the IP address instead of the hostname if the hostname cannot be looked up.
	 *
	 * @return the connection token for this device
	 */
	public String getResolvedConnectionString()
	{
		return resolvedConnectionString;
	}
	
	/** Return the vendor selected device ID (if available) or null if not.
	 * 
	 * @return serial number
	 */
	@Override
	public String getDeviceId()
	{
		return null;
	}

	/** Return any extra information (not the device details, that's in the first table line) for tool tip.
	 * 
	 * @return Full free-form details
	 */
	@Override
	public String getDetails()
	{
		return null;
	}

	/** Return the availability of the hardware.
	 * 
	 * @return available flag
	 */
	@Override
	public boolean getAvailable()
	{
		return true;
	}

	/** Return strings suitable for populating table.
	 * 
	 * @returns the array of strings for the table.
	 */
	public String[] getTableStrings()
	{
		String [] strings = { 
							  getTransport(), 
							  getHostName(), 
							  getIPAddress(),
							  hardwareType.getName()};
		return strings;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		
		if (obj instanceof DebugHardware)
		{
			DebugHardware hw = (DebugHardware) obj;
			if (hw.connectionString.equals(connectionString) && 
				hw.ipAddress.equals(ipAddress) && 
				hw.macAddress.equals(macAddress) &&
				hw.hardwareType.equals(hardwareType) && 
				hw.hostname.equals(hostname))
				
				return true;
			else 
				return false;
		} 
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		// Consistent with equals, because equal objects share both the connection string and the
		// IP.
		return connectionString.hashCode() + ipAddress.hashCode();
	}

	protected String connectionString = null;
	protected String ipAddress         = null;
	protected String macAddress        = null;
	protected String hostname          = null;
	protected String activeConnections = null;

	protected HardwareType hardwareType = HardwareType.UNKNOWN;
	
	private String resolvedConnectionString = null;

	private final static int CONNECTION_INDEX = 0;
	private final static int IP_INDEX = 1;
	private final static int RESPONSE_INDEX = 2;
	private final static int MAC_INDEX = 3;

}
