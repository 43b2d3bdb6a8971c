package com.belbelio.debugger.control;

/**
 * Listenter for a UXContext.
 */
public interface UXContextListener {
	
	/** Called by the context manager to indicate a context was created */
	void contextCreated(UXContext context);

	/** Called when context no longer valid */
	void contextDisposed(UXContext context);

	/** Called when context initialized after being loaded */
	void contextInitialized(UXContext context);
	
	/** Called when a control should change state */
	void contextStateChanged(UXContext context);
	
	/** Called when the default context changed */
	void defaultContextChanged(UXContext defaultContext);
}
