/*
 * Work counting: increment returns a key for decrement; waitForCompletion waits.
 */
package com.belbelio.debugger.control;

public interface IWorkManager {

	public static final IWorkManager NULL_MANAGER = new NullWorkManager();
	
	public Object increment();

	public void decrement(Object key);

	public void waitForCompletion();
	
}
