/*
 * Reports a failed device-details lookup: the message serves as both error and display text, with
 * no ABI list and root reported unavailable.
 */
package com.belbelio.debugger.launcher2.tabs.connection.android;

import java.util.Collection;

public class DetailsError implements DetailsResult
{
	/** Create DetailResult for use when modifying label centrally
	 */
	public DetailsError(String msg) {this.msg=msg;}
	
	@Override
	public String getError() {return msg;}

	@Override
	public Collection<String> getABIList() {return null;}

	@Override
	public String displayString() {return msg;}

	@Override
	public boolean getRootAvailable() {return false;}

	private String msg;
}
