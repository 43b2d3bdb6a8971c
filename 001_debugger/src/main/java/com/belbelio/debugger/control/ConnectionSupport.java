package com.belbelio.debugger.control;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.io.XMLNodeType;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 
 * ConnectionSupport is responsible for reading a platform xml file and exposing
 * the device ID to use when connecting
 *  
 */
public class ConnectionSupport {

	/* xml reader */
	public static XMLReader reader;
		
	/* definition of all xml tags and attributes used in this file */
	private static final String TAG_DEVICE = "DEVICE";
	private static final String TAG_RDDICADI = "RDDICADI";
	private static final String TAG_RVCONFIG = "RVConfigUtility";
	private static final String TAG_CONNECTION = "connection";
	private static final String TAG_REGISTERLIST = "RegisterList";
	private static final String TAG_RDDI = "rddi";
	private static final String ATTR_NUMBER = "Number";
	private static final String ATTR_TYPE = "type";
	
	/* the eventual device ID we resolve */
	public static int mDeviceID = 0;

	/* if is Linux execution */
	private static boolean mLinux = false;

	/**
	 * Gets the device index.
	 * 
	 * @param platformXML 		a platform xml file
	 * @return 					the device index
	 * @throws IOException 		if there are any exceptions
	 */
	public static synchronized int getDeviceIndex(File platformXML) throws IOException
	{
		// The reader is a static field shared by every call, and this method is synchronized on
		// the class. Overlapping calls would otherwise replace the reader during a parse.
		InputStream stream;
		InputStream in;
		
		try {
			stream = new FileInputStream(platformXML);
			in = new BufferedInputStream(stream);
			reader = new XMLReader(new InputStreamReader(in));

			readConfigurationData();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				DebuggerPlugin.log("IO error while closing platform reader");
			}
		}
		// The result is zero-based: the Number attribute minus one. Number="3" yields 2. It is
		// whatever value readConfigurationData last left in the static field.
		return mDeviceID;
	}

	/**
	 * Read configuration data.
	 * 
	 * @throws IOException 		if there are any exceptions
	 */
	public static void readConfigurationData() throws IOException
	{
		/* control to ensure only one platform tag is contained in xml file */
		boolean found = false;
		XMLNodeType type;
		mLinux = false;
		

		type = reader.next();
		/* loop until eof */
		while (type != XMLNodeType.END_DOCUMENT) {
			// After a start tag is handled, readRDDIData or skipTag leaves the reader on a node
			// that has not been examined yet. getType reads that node without advancing, so it is
			// not skipped.
			if (type == XMLNodeType.START_TAG) {
				String name = reader.getName();
				/* only interested in platform tag */
				if (TAG_RVCONFIG.equals(name)) {
					// A second RVConfigUtility element is rejected rather than merged.
					if (found)
						throw new IOException("Bad platform xml data");
					found = true;
					readRDDIData(reader);
				} else
					reader.skipTag(name);
				type = reader.getType();
			} else
				type = reader.next();
		}
		reader.close();
		// A file with no RVConfigUtility element is an error even if it parsed cleanly.
		if (!found)
			throw new IOException("Can't read platform xml file");
	}

	/**
	 * Read RDDI data.
	 * 
	 * @param in 				where to read the RDDI data from
	 * @throws IOException 		if there are any exceptions
	 */
	private static synchronized void readRDDIData(XMLReader in) throws IOException
	{
		String tag;

		/* set the marker */
		String marker = in.getMarker();
		
		tag = "";
		// The loop runs until the reader leaves the element that was current when the marker was
		// taken.
		do {
			/* go to next node */
			if (in.next() == XMLNodeType.START_TAG) {
				/* get tag name */
				tag = in.getName();
				// RDDICADI children pick a device. An rddi child of type "rddi-debug-gdb" (any
				// case) takes its connection number instead. Every other tag is skipped whole.
				if (TAG_RDDICADI.equals(tag)) {
					readDeviceData(in);
				} else if(TAG_RDDI.equals(tag)) {
					/* check whether the connection is linux */
					if ( in.hasAttribute(ATTR_TYPE)) {
						String value = in.getAttribute(ATTR_TYPE);
						if (value.equalsIgnoreCase("rddi-debug-gdb")) {
							// The flag is cleared at the start of each parse, so it reflects only
							// the current platform file.
							mLinux = true;
							getConnectionNumber(in);
						}
					}
				} else
					in.skipTag(tag);
			}
		} while (in.withinMarker(marker));
	}

	
	/**
	 * Gets the connection number.
	 * 
	 * @param in 				where to read the connection number from
	 * @throws IOException 		if there are any exceptions
	 */
	public static synchronized void getConnectionNumber(XMLReader in) throws IOException
	{
		String tag;
		int t_number = 0;

		/* set the marker */
		String marker = in.getMarker();

		tag = "";
		/* skip ahead to a start tag */
		while (in.getType() != XMLNodeType.START_TAG && in.withinMarker(marker)) {
			in.next();
		}
		// The first connection tag with a Number attribute sets the device ID, and the method
		// stops there. If no such tag is inside the marked element, mDeviceID keeps its previous
		// value.
		do {
			if (in.next() == XMLNodeType.START_TAG) {
				tag = in.getName();
				if (TAG_CONNECTION.equalsIgnoreCase(tag)) {
					/* check for number attribute */
					if (in.hasAttribute(ATTR_NUMBER)) {
						// The fallback of 1 maps to device 0. Number="2" gives mDeviceID 1.
						t_number = in.getAttributeAsInteger(ATTR_NUMBER, 1);

						mDeviceID = t_number - 1;
						return;
					}
				}
			}
		} while (in.withinMarker(marker));
	}

	/**
	 * Checks if is Linux.
	 * 
	 * @return 					returns true if is linux, false otherwise
	 */
	public static synchronized boolean isLinux()
	{
		return mLinux;
	}

	/**
	 * Read device data.
	 * 
	 * @param in where to read the device data from
	 * @throws IOException if no device ID is found or an I/O error occurs.
	 */
	private static void readDeviceData(XMLReader in) throws IOException
	{
		String tag;
		int t_number = 0;
		int t_device_id = 0;
		int tl_size = 0;

		/* set the marker */
		String marker = in.getMarker();

		// This picks the DEVICE whose RegisterList text is longest. For example, device 1 with 40
		// characters and device 2 with 120 characters gives t_device_id 2, so mDeviceID is 1.
		do {
			/* go to beginning of next tag */
			if (in.next() == XMLNodeType.START_TAG) {
				/* get tag name */
				tag = in.getName();
				// The Number is read through the static reader, which is the same object as in
				// when reached from getDeviceIndex. A missing Number leaves the last value seen,
				// or 0.
				if (TAG_DEVICE.equals(tag)) {
					/* check for number attribute */
					if (reader.hasAttribute(ATTR_NUMBER))
						t_number = reader.getAttributeAsInteger(ATTR_NUMBER, 0);
				} else if (TAG_REGISTERLIST.equals(tag)) {
					/* set device ID only if register list size is greater */
					/* than previous register list size */
					in.next();
					// The list size is the character length of the text node that follows the
					// RegisterList start tag.
					String regListString = in.getText();
					int rl_size = regListString.length();
					// The comparison is strictly greater, so on equal lengths the earlier device
					// wins.
					if (rl_size > tl_size) {
						tl_size = rl_size;
						t_device_id = t_number;
					}
				} else
					in.skipTag(tag);
			}
		} while (in.withinMarker(marker));
		// Zero means no RegisterList was seen or the chosen device had Number 0 or none. It is
		// rejected rather than turned into -1.
		if (t_device_id > 0)
			mDeviceID = t_device_id - 1;
		else
			throw new IOException("No device ID found in platform xml file");
	}
}
