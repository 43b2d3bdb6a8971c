/*
 * Pairs a decoded STM object with its timestamp, which may be null; both public fields are read
 * directly by the model and renderers.
 */
package com.belbelio.debugger.views.events.stm;

import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMObject;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMTimestamp;

/**
 * A wrapper class for STM objects.
 */
public class STMObjectWrapper
{
	public STMObject mObject;
	
	public STMTimestamp mTimestamp;
	
	public STMObjectWrapper(STMObject object, STMTimestamp timestamp)
	{
		mObject = object;
		mTimestamp = timestamp;
	}
}
