package com.belbelio.debugger.launcher2.tabs.connection.android;

import java.util.Collection;
import java.util.LinkedList;

/** Parses data and formats device details for the Android controls.
 *
 */
class DetailsData implements DetailsResult
{	
	/** @param fields Array of Strings in the order API level, CPU ABI, CPU ABI 2 and root availability.
	 * The third field can be "None"; the fourth is "true"/"false".
	 */
	public void add(String[] fields)
	{
		// Short input is ignored, and earlier values are kept; apiLevel stays 0 if nothing was
		// ever parsed.
		if (fields.length < 4) return; // avoid crashing
		// A non-numeric API level throws NumberFormatException.
		apiLevel = Integer.valueOf(fields[0].trim());
		// ABIs accumulate across repeated add calls and are never cleared.
		availableAbis.add(fields[1]);
		// "None" is matched case-insensitively and means there is no second ABI.
		if (!fields[2].equalsIgnoreCase("None"))
		{
			availableAbis.add(fields[2].trim());
		}
		// Any value other than "true", in any case, means root is unavailable.
		rootAvailable = Boolean.parseBoolean(fields[3].trim());
	}

	public String getAPI() {return Integer.valueOf(apiLevel).toString();}
	
	@Override
	public Collection<String> getABIList() {return availableAbis;}

	/**
	 * Entries are comma-joined in insertion order; for example ABIs A and B give "A, B".
	 */
	public String getABIs()
	{
		StringBuilder formattedAbis = new StringBuilder();
		boolean first = true;
		for (String abi : availableAbis)
		{
			if (!first)
			{
				formattedAbis.append(", ");
			}
			else
			{
				first = false;
			}
			formattedAbis.append(abi);
		}
		return formattedAbis.toString();
	}

	@Override
	public boolean getRootAvailable() {return rootAvailable;}

	@Override
	public String getError() {return null;}

	@Override
	public String displayString()
	{
		return AndroidConnectionGroup.M_API_LABEL + " " + getAPI() + ".  "
				+ AndroidConnectionGroup.M_ABI_LABEL + ": " + getABIs() + ".  "
				+ (getRootAvailable() ? AndroidConnectionGroup.M_ROOT_AVAILABLE : AndroidConnectionGroup.M_ROOT_NOT_AVAILABLE);
	}
	
	int apiLevel;
	Collection<String> availableAbis = new LinkedList<String>();
	private boolean rootAvailable = false;
}
