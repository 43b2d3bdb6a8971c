/*
 * Turns an STM data packet's element count into a byte count as text, using each packet type's
 * element width: half a byte, one, two or four bytes.
 */
package com.belbelio.debugger.views.events.stm;

import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData16;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData32;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData4;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData8;

import java.text.DecimalFormat;

/**
 * A collection of STM static helper methods.
 */
public class STMHelper
{
	
	/**
	 * Return the packet size in bytes for the given STM data packet.
	 */
	public static String getSize(STMData data)
	{
		int size;
		
		if (data instanceof STMData4)
		{
			size = ((STMData4)data).getData().length;			
			// 4-bit packets count half a byte per element, so an odd count gives a fraction: 3
			// elements become "1.5" and 4 become "2". DecimalFormat follows the default locale's
			// decimal separator.
			if (size % 2 == 0)
				return Integer.toString(size / 2);
			else
				return new DecimalFormat("0.0").format(size / 2d);
		}
			
		else if (data instanceof STMData8)
		{
			size = ((STMData8)data).getData().length;
			return Integer.toString(size);
		}
		
		else if (data instanceof STMData16)
		{
			size = ((STMData16)data).getData().length;			
			return Integer.toString(size * 2);
		}
			
		else if (data instanceof STMData32)
		{
			size = ((STMData32)data).getData().length;			
			return Integer.toString(size * 4);
		}
		
		// Null for packets of any other type.
		return null;
	}

}
