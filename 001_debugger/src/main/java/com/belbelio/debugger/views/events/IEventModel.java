/*
 * Contract for the events view's table model. It backs a big-table widget and receives updated
 * trace data as a listener. It maps rows and trace indices to objects and timestamps, and handles
 * paging, freezing, timestamp syncing and configuration changes.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableModel;

import java.util.List;

public interface IEventModel extends IBigTableModel, IEventUpdateListener
{
    void setDataSource(EventTraceSourceData traceData);

	void clear();

	boolean hasTimestamps();

	Long getTimestampAsLong(int traceIndex);

	int[] findRowIndecesForTimestamp(long timestamp, boolean firstOnly);

	Object getObject(int row);
	
	Object getObjectAtIndex(int traceIndex);

	void eventDataUpdated(EventTraceSourceData eventPage);
	
	List<Object> listObjects();

	void updateTrace(boolean clearFreeze, boolean autoRefresh);

	void setConfiguration(Configuration eventsConf);

	void dispose();

	boolean isFrozen();

	void setTraceTimestampOrigin();

	void syncTimestamps();

	void page(PageActionType actionType);

	String getDescription();

}
