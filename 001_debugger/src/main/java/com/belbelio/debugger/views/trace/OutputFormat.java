/*
 * Lists the output formats; getFullName asks OutputFormat_LS for a localized display name.
 */
package com.belbelio.debugger.views.trace;

public enum OutputFormat
{
	TSV, CSV;
	
	public String getFullName()
	{
		return OutputFormat_LS.toString(this);
	}
}
