/*
 * Typed write access to named attributes. DebuggerTab.setDefaults takes it, and the adapter passes
 * in a wrapped working copy.
 */
package com.belbelio.debugger.launcher2.tabs.debugger;

import java.util.List;

public interface IConfigWrite {
	void setAttribute(String key, boolean value);
	void setAttribute(String key, String value);
	void setAttribute(String key, List<String> value);
	void setAttribute(String key, int fileCount);
	void removeAttribute(String key);
}
