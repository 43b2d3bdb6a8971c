package com.belbelio.debugger.views.trace;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 *	API for extended functionality of views onto the trace data when using timestamp mode.
 */
public interface ITraceTimestampObserver
{
	/**
	 * Gets the view title.
	 * <p>
	 * This can be different to the one in the plugin metadata since the view can be renamed by duplicating it.
	 * 
	 * @return The title
	 */
	String getTitle();
	
	
	/**
	 * Allows the trace timestamp mode origin to be set.
	 * <p>
	 * The affect on relative timestamps for the decoded trace should be immediate.
	 * 
	 * @param timestamp The timestamp to use as the origin for relative timestamps, or an invalid value to remove origin setting.
	 */
	void setTraceTimestampOrigin(long timestamp);
	
	
	/**
	 * Allows external entities to search for the closest matching record from their primary set.
	 * <p>
	 * This may take some time, so a progress monitor will be used to allow the user to cancel the action.
	 * 
	 * @param timestamp The timestamp to match (may be invalid)
	 * @param monitor   The progress monitor to use
	 */
	void findTimestampRecord(long timestamp, IProgressMonitor monitor);
	
	
	/**
	 * Query if an external entity can perform a search for a 'closest matching' record.
	 * <p>
	 * This allows the possible set of targets to be queried.
	 * 
	 * @return Whether a search can be performed
	 */
	boolean canFindTimestampRecord();
}
