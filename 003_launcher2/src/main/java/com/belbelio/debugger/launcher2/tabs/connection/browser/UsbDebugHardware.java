package com.belbelio.debugger.launcher2.tabs.connection.browser;

import com.belbelio.util.Tuple;

import java.util.List;

/**
 * Built from one header/value row of browse script output.
 */
public class UsbDebugHardware implements IDebugHardware {
		// Private representation of attributes
	private String m_deviceId = "-";
	private String m_name = null;
	private String m_connection_string = null;
	private String m_details = "";
	private boolean m_available = true;

	// attributes
	private final static String DEVICE_ID = "ID";
	private final static String DISPLAY_NAME = "Name";
	private final static String AVAILABLE = "Available";
	private final static String DETAILS = "Details";

	// static strings
	private final static String IS_AVAILABLE = "1";
    final private static String ERROR_MESSAGE = "Bad Parameter - ";
    final private static String NOT_AVAILABLE = "N/A";
	//--------------------------------------------------
	/**
	 * Class constructor
	 * @param attribList list of (key, value) attributes describing the device
	 * @throws IllegalArgumentException if an attribute key is unknown
	 */
	UsbDebugHardware(List<Tuple<String/*key*/, String/*value*/> > attribList) throws IllegalArgumentException {
		for (Tuple<String/*key*/, String/*value*/> attrib : attribList) {
			// Keys must match exactly, case included. Any other key throws.
			if (attrib.ta.equals(DEVICE_ID)) {
				// An empty value becomes "N/A". If the column is missing, the ID stays "-" and the
				// name stays null.
				m_deviceId = (attrib.tb.isEmpty()) ? NOT_AVAILABLE : attrib.tb;
			}
			else
			if (attrib.ta.equals(DISPLAY_NAME)) {
				m_name = (attrib.tb.isEmpty()) ? NOT_AVAILABLE : attrib.tb;
			}
			else
			if (attrib.ta.equals(AVAILABLE)) {
				// Only the exact value "1" means available; "true" or "" mean unavailable. A
				// missing column leaves the device available.
				m_available = attrib.tb.equals(IS_AVAILABLE);
			}
			else
			if (attrib.ta.equals(DETAILS)) {
				m_details = attrib.tb;
			}
			else {
				// Example connection string: ID "42" and Name "probe" give "42:probe". With no
				// Name column the result is "42:null".
				throw new IllegalArgumentException(ERROR_MESSAGE + attrib.ta);
			}
		}
		// build connection_string
		m_connection_string = m_deviceId + ":" + m_name;
	}
	
	//--------------------------------------------------
	/**
	 * Gets the agent type (as a string), which is the device ID.
	 */
	@Override
	public String getType() {
		// The type is the device ID.
		return getDeviceId();
	}

	//--------------------------------------------------
	/**
	 * Gets the device ID (as a string)
	 */
	@Override
	public String getDeviceId() {
		return m_deviceId;
	}

	//--------------------------------------------------
	/**
	 * Gets the host name (as a string)
	 */
	@Override
	public String getHostName() {
		return m_name;
	}

	/**
	 * Gets the Available state
	 * @return true if the device is available
	 */
	@Override
	public boolean getAvailable() {
		return m_available;
	}

	/**
	 * Gets the Details string
	 * @return the details, or "" if not available
	 */
	@Override
	public String getDetails() {
		return m_details;
	}

	/**
	 * Gets a simple string which can be used to connect to this hardware device.
	 * 
	 * @return the connection string in the form "ID:Name"
	 */
	@Override
	public String getConnectionString() {
		return m_connection_string;
	}

	/**
	 * Network and table details do not apply to these devices; the getters below always return
	 * null.
	 */
	@Override
	public String getTransport() {
			return null;
	}

	@Override
	public String[] getTableStrings() {
			return null;
	}

	@Override
	public String getIPAddress() {
			return null;
	}

	@Override
	public String getMACAddress() {
			return null;
	}

	@Override
	public String getActiveConnections() {
			return null;
	}

	/**
	 * @return the connection string for this hardware as resolved by RDDI or null if cannot be resolved.
	 */
	@Override
	public String getResolvedConnectionString() {
			return null;
	}	
}
