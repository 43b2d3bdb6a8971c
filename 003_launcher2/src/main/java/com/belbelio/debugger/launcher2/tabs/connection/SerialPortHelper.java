/*
 * Lists serial port names for the host, building the list on the first call and returning the same
 * cached list afterwards. The lock makes concurrent first calls build it once. On Windows the
 * names COM1 to COM10 are produced without probing the hardware; elsewhere the list holds the
 * absolute paths of /dev entries starting with ttyS.
 */
package com.belbelio.debugger.launcher2.tabs.connection;

import com.belbelio.util.HostInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SerialPortHelper
{
	private static List<String> serialPorts = null;

	public static synchronized List<String> getSerialPorts()
	{
		if (serialPorts==null)
		{
			serialPorts = new ArrayList<String>();

			if (HostInfo.isWindows())
			{
				for (int i=1; i<=10; i++)
					serialPorts.add("COM" + i); //$NON-NLS-1$
			}
			else
			{
				// Any files beginning with "ttyS"
				File dev = new File(File.separator + "dev"); //$NON-NLS-1$
				File[] serialFiles = dev.listFiles(
					new FilenameFilter()
					{
						@Override
						public boolean accept(File dir, String name)
						{
							return name.startsWith("ttyS"); //$NON-NLS-1$
						}
					}
				);

				for (File f : serialFiles)
				{
					// Display the full path
					serialPorts.add(f.getAbsolutePath());
				}
			}
			// Sorting is by string, so COM10 lands between COM1 and COM2.
			Collections.sort(serialPorts);
		}
		return serialPorts;
	}
}
