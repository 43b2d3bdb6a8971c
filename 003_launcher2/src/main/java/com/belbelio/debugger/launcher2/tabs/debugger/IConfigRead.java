/*
 * Typed read access to named launch configuration attributes. The list getter is the only one
 * declaring no CoreException.
 */
package com.belbelio.debugger.launcher2.tabs.debugger;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

public interface IConfigRead {

	int getAttribute(String name, int value) throws CoreException;

	String getAttribute(String name, String value) throws CoreException;

	List<String> getAttribute(String name, List<String> value);

	boolean getAttribute(String name, boolean value) throws CoreException;

	boolean hasAttribute(String name);

}
