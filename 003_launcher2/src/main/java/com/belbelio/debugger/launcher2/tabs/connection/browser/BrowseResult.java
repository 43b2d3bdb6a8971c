package com.belbelio.debugger.launcher2.tabs.connection.browser;

/** Contains the details of a hardware item discovered by a RDDI hardware browser.
 * Note, browse results considered equal if their connection string (i.e. connectable name) is the same.
 */
public class BrowseResult
{	
	/** Parse a raw browse result string.
	 * @param rawData Delimiter-prefixed list of NAME=VALUE pairs
	 */
	public BrowseResult(String rawData)
	{
		// rawData must be non-empty because its first character is the delimiter. For example,
		// ";CONNECTION=X;TYPE=Y" splits on ";". The empty leading piece has no '=' and is skipped.
		String data = rawData;
		// The string result can contain a trailing newline - strip this out as otherwise the last
		// element in the last row (DETAILS) cannot be parsed correctly
		if ((data.length() - 1) == data.lastIndexOf(0xA))
		{
			// Exactly one trailing newline is removed, and only if it is the final character.
			data = data.substring(0, data.length() - 1);
		}
		
		String delimiter = data.substring(0, 1);
		
		// split treats the delimiter as a regular expression.
		String[] pairs = data.split(delimiter);
		
		for (String pair : pairs)
		{
			// Pieces without '=' are ignored. A piece is split at the first '=', so values may
			// contain '='. Unknown names are ignored, and a repeated name keeps its last value.
			int pos = pair.indexOf('=');
			if (pos != -1)
			{
				String name  = pair.substring(0, pos);
				String value = pair.substring(pos + 1, pair.length());
				
				if (name.equals(CONNECTION))
				{
					m_connection = value;
				}
				
				if (name.equals(DISPLAY_NAME))
				{
					m_displayName = value;
				}
				
				if (name.equals(TYPE))
				{
					m_type = value;
				}
				
				if (name.equals(VERSION))
				{
					m_version = value;
				}
				
				if (name.equals(DETAILS))
				{
					m_details = value;
				}
				
			}
		}
	}
	
	/** Create a BrowseResult from an given DebugHardware result.
	 * @param hardware Non-null result to copy data from
	 */
	public BrowseResult(DebugHardware hardware)
	{	
		m_connection = hardware.getConnectionString();
		// IP hardware has no separate display name, so the connection string serves as both.
		m_displayName = hardware.getConnectionString();
		m_type = hardware.getType();
		m_version = "N/A";
		m_details = hardware.getIPAddress();
		m_available = hardware.getAvailable();
		m_device_id = null; // undefined for IP connections
	}
	
	public BrowseResult(UsbDebugHardware hardware)
	{
		m_connection = hardware.getConnectionString();
		m_displayName = hardware.getHostName();
		m_type = hardware.getType();
		m_version = "N/A";
		m_device_id = hardware.getDeviceId();
		// The free-form details go to the tooltip, so the details column stays empty.
		m_details = "";
		m_tools_tip_text = hardware.getDetails();
		m_available = hardware.getAvailable();
		// Set this to true as we want to display the connection string as well by setting this to false only the name
		// of the device is shown. If the user has more than one USB device connected the just the names is insufficient
		// to tell the devices apart so we will always show the connection string in the UI
		m_display_connect_string = true;
	}
	
	
	/**
	 * Copy constructor; every field is copied, including availability and the display flag.
	 */
	public BrowseResult(BrowseResult hardware)
	{
		m_connection = hardware.m_connection;
		m_displayName = hardware.m_displayName;
		m_type = hardware.m_type;
		m_version = hardware.m_version;
		m_device_id = hardware.m_device_id;
		m_details = hardware.m_details;
		m_tools_tip_text = hardware.m_tools_tip_text;
		m_available = hardware.m_available;
		m_display_connect_string = hardware.m_display_connect_string;
	}
	
	public String getDeviceId() {return m_device_id;}
	
	public String getConnection() {return m_connection; }
	
	public String getDisplayName() {return m_displayName; }
	
	public String getType() { return m_type;}
	
	public String getVersion() {return m_version; }
	
	public String getDetails() {return m_details; }
	
	public boolean displayConnectString() { return m_display_connect_string; }

	public boolean getAvailable() { return m_available; }
	
	public String getToolsTipText() { return m_tools_tip_text; }
	
	public void setAvailable(boolean flag) { m_available = flag; }
	
	public void setDetails(String details) { m_details = details; }
	
	public String setToolsTipText(String text) { m_tools_tip_text = text; return text; }
	
	@Override
	public int hashCode()
	{
		// hashCode and equals depend only on the connection string, which must be non-null.
		return m_connection.hashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;
		
		if (this == obj)
		{
			equals = true;
		}
		else
		{
			if (obj instanceof BrowseResult)
			{
				BrowseResult agent = (BrowseResult)obj;
				if (agent.hashCode() == hashCode())
				{
					equals = true;
				}
			}
		}
		
		return equals;
	}

	private String m_device_id;
	private String m_connection;
	private String m_displayName;
	private String m_type;
	private String m_version;
	private String m_details;
	private String m_tools_tip_text = null;
	private boolean m_display_connect_string = false;
	private boolean m_available = true;
	
	private static String CONNECTION = "CONNECTION";
	private static String DISPLAY_NAME = "DISPLAY_NAME";
	private static String TYPE = "TYPE";
	private static String VERSION = "VERSION";
	private static String DETAILS = "DETAILS";
}
