/*
 * Formats a trace source's encoding name and version numbers as one string.
 */
package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.dtsl.IARMCoreTraceSource;

public class TraceVersion {
	
	public static String getTraceSourceVersionString(IARMCoreTraceSource coreTraceSource) {
		String traceSourceName = coreTraceSource.getEncodingName().toString();
		int major = coreTraceSource.getMajorVersion();
		int minor = coreTraceSource.getMinorVersion();
		
		// For a name "X", major 4 and minor 1, this gives "Xv4.1".
		return String.format("%sv%d.%d", traceSourceName, major, minor);
	}
}
