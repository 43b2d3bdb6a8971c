/*
 * Task that is given a work manager to count its outstanding work.
 */
package com.belbelio.debugger.control;

public interface IManagedRunnable {

	public void run(IWorkManager workManager);
	
}
