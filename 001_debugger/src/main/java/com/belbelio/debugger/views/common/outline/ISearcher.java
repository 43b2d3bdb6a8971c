/*
 * Declares a single search action with no arguments or result.
 */
package com.belbelio.debugger.views.common.outline;

public interface ISearcher
{
	void search();
}
