package com.belbelio.debugger.launcher;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.TreeMap;

/**
 * A wrapper for an RVC connection file.  Parses out the core names of supported cores detected.
 */
public class ConnectionRVC
{

	/**
	 * @return true if the connection file refers to an rddi-debug-gdb type
	 */
	public boolean isLinux()
	{
		return mLinux;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Interface
	/**
	 * Constructor
	 *
	 * @param path the path to the .rvc file
	 */
	public ConnectionRVC(String path)
	{
		setPath(path);
	}

	/**
	 *
	 * @return the path to the .rvc file
	 */
	public String getPath()
	{
		return mPath;
	}

	/**
	 * Sets the path to the .rvc file
	 *
	 * @param path the path
	 */
	public void setPath(String path)
	{
		// Every call re-parses the file and replaces the map. The previous selector is kept only
		// if that key still exists.
		mPath = path;
		mLinux = false;
		mSelectorMap = new TreeMap<Integer, String[]>();
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(mPath));
			String line = reader.readLine();
			boolean lookForDescription = false;
			boolean lookForCoreName = false;
			String description = null;
			String coreName = null;
			int value = 0;
			while (line != null)
			{
				line = line.trim();
				if (line.length() > 0)
				{
					checkForLinuxHost(line);
					// A Tap marker starts a new entry, and the digits straight after it form the
					// selector, so "<Tap_12>" gives 12. If no digit follows, description and core
					// name are not looked for until the next marker.
					int index = line.indexOf(TAP_MARKER);
					if (index != -1)
					{
						String substring = line.substring(index
								+ TAP_MARKER.length());
						int length = substring.length();
						lookForDescription = lookForCoreName = false;
						if (length > 0)
						{
							char next = substring.charAt(0);
							if ((next >= '0') && (next <= '9'))
							{
								value = next - '0';
								for (int i = 1; i < length; ++i)
								{
									next = substring.charAt(i);
									if ((next >= '0') && (next <= '9'))
									{
										value *= 10;
										value += next - '0';
									}
									else
									{
										break;
									}
								}
								lookForDescription = true;
								lookForCoreName = true;
							}
						}
					}
					else if (lookForDescription || lookForCoreName)
					{
						index = line.indexOf(DESCRIPTION);
						if (index != -1)
						{
							// The value is the text between the tag's '>' and the next '<', so the
							// tag and its value must be on one line.
							index = line.indexOf('>', index + 1);
							if (index != -1)
							{
								int nextStart = line.indexOf('<', index);
								if (nextStart != -1)
								{
									description = line.substring(index + 1,
											nextStart);
									lookForDescription = false;
								}
							}
						}
						else
						{
							index = line.indexOf(CORE_NAME);
							if (index != -1)
							{
								index = line.indexOf('>', index + 1);
								if (index != -1)
								{
									int nextStart = line.indexOf('<', index);
									if (nextStart != -1)
									{
										coreName = line.substring(index + 1,
												nextStart);
										lookForCoreName = false;
									}
								}
							}
						}
						// An entry is stored only after both tags are seen. The core name must
						// start with "cortex" or "arm" but not "armcs-dp", ignoring case. A
						// repeated selector replaces the earlier entry.
						if ((lookForDescription == false)
								&& (lookForCoreName == false)
								&& (coreName != null))
						{
							String temp = coreName.toLowerCase();
							if (temp.startsWith("cortex") || //$NON-NLS-1$
									(temp.startsWith("arm") && //$NON-NLS-1$
									!temp.startsWith("armcs-dp"))) //$NON-NLS-1$
							{
								mSelectorMap.put(value, new String[]
								{ description, coreName });
							}
						}
					}
				}
				line = reader.readLine();
			}
			reader.close();
		} catch (FileNotFoundException e)
		{
		} catch (Throwable t)
		{
			ToolkitPlugin.log(t);
		} 

		// A missing file, a read error or no supported core leaves one placeholder entry at key 0.
		// This keeps firstKey from throwing, and isValid reports false for it.
		if (mSelectorMap.isEmpty())
		{
			mSelectorMap.put(0, new String[]
			{ ConnectionRVC_LS.UNKNOWN, ConnectionRVC_LS.UNKNOWN });
		}

		// Reapplies the earlier selector so it falls back to the first key if the new file lacks
		// it.
		setSelector(mSelector);
	}

    /**
     * Sets the flag when one line contains "rddi", "type" and "rddi-debug-gdb". setPath clears
     * it before each file is read.
     */
    private void checkForLinuxHost(String line) {
        int index = line.indexOf("rddi");
        if(index!=-1) {
            index = line.indexOf("type");
            if(index!=-1) {
                index = line.indexOf("rddi-debug-gdb");
                if(index!=-1) {
                    mLinux=true;
                }
            }
        }
    }

	/**
	 * Allows you to get the map from the selector to the cores
	 *
	 * @return the map
	 */
	public TreeMap<Integer, String[]> getSelectorMap()
	{
		// Returns the live map, so a caller's changes affect this object.
		return mSelectorMap;
	}

	/**
	 * Gets all the available the selector values
	 *
	 * @return the array of values
	 */
	public Integer[] getSelectorValues()
	{
		// In ascending key order, because the map is a TreeMap.
		return mSelectorMap.keySet().toArray(new Integer[mSelectorMap.size()]);
	}

	/**
	 * Sets the selector to use.
	 *
	 * @param selector the index of the desired core
	 */
	public void setSelector(int selector)
	{
		mSelector = selector;
		if (mSelectorMap.containsKey(mSelector) == false)
		{
			mSelector = mSelectorMap.firstKey();
		}
	}

	/**
	 * Gets which core to use
	 *
	 * @return the index of the current core selection
	 */
	public int getSelector()
	{
		return mSelector;
	}

	/**
	 * Does this RVC file have any valid cores
	 *
	 * @return true if it is ok to proceed, false if no supported core was
	 *         found
	 */
	public boolean isValid()
	{
		// Valid if there are several entries, or if the single entry's description is not the
		// placeholder text.
		if ((mSelectorMap.size() > 1)
				|| ((mSelectorMap.size() == 1) && !ConnectionRVC_LS.UNKNOWN
						.equals(mSelectorMap.firstEntry().getValue()[0])))
		{
			return true;
		}
		return false;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Implementation
	/** <Tap_*> */
	private static final String TAP_MARKER = "<Tap_"; //$NON-NLS-1$
	/** <Description> */
	private static final String DESCRIPTION = "<Description"; //$NON-NLS-1$
	/** <CoreName> */
	private static final String CORE_NAME = "<CoreName"; //$NON-NLS-1$
	/** The path to the .rvc file */
	private String mPath;
	/** The map from the selector value to the cores */
	private TreeMap<Integer, String[]> mSelectorMap;
	/** The current selector */
	private int mSelector;

	private boolean mLinux=false;

}
