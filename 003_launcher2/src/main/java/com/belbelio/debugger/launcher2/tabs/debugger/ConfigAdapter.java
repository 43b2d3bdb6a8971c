/*
 * Adapts a read-only Eclipse launch configuration to IConfigRead by delegating every getter to it.
 */
package com.belbelio.debugger.launcher2.tabs.debugger;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Wrapper for {@link ILaunchConfiguration}
 * 
 *
 */
public class ConfigAdapter implements IConfigRead {

	private ILaunchConfiguration impl;

	public ConfigAdapter(ILaunchConfiguration impl)
	{
		this.impl = impl;
	}
	
	@Override
	public List<String> getAttribute(String key, List<String> defList) {
		// A CoreException yields null rather than defList, so callers must handle null.
		try {
			return impl.getAttribute(key, defList);
		} catch (CoreException e) {
			return null;
		}
	}

	@Override
	public int getAttribute(String key, int defValue) throws CoreException {
		// The int, String and boolean getters pass CoreException on to the caller unchanged.
		return impl.getAttribute(key, defValue);
	}

	@Override
	public String getAttribute(String key, String defValue) throws CoreException {
		return impl.getAttribute(key, defValue);
	}

	@Override
	public boolean getAttribute(String key, boolean defValue) throws CoreException {
		return impl.getAttribute(key, defValue);
	}

	@Override
	public boolean hasAttribute(String key) {
		try {
			// A failed lookup is reported as the attribute being absent.
			return impl.hasAttribute(key);
		} catch (CoreException e) {
			return false;
		}
	}

}
