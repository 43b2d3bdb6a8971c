/*
 * Adapts an Eclipse launch configuration working copy to IConfigReadWrite and delegates each
 * setter, removal and getter to it. Values set here change only the working copy, which Eclipse
 * persists only when doSave is called on it.
 */
package com.belbelio.debugger.launcher2.tabs.debugger;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Wrapper for {@link ILaunchConfigurationWorkingCopy}
 * 
 *
 */
public class ConfigWorkingCopyAdapter implements IConfigReadWrite {
	/**
	 * This field is package-private, so classes in this package can reach the working copy
	 * directly.
	 */
	ILaunchConfigurationWorkingCopy impl;
	
	public ConfigWorkingCopyAdapter(ILaunchConfigurationWorkingCopy impl) {
		this.impl = impl;
	}
	
	@Override
	public void setAttribute(String key, boolean value) {
		impl.setAttribute(key, value);
	}

	@Override
	public void setAttribute(String key, String value) {
		impl.setAttribute(key, value);
	}

	@Override
	public void removeAttribute(String key) {
		impl.removeAttribute(key);
	}

	@Override
	public void setAttribute(String key, List<String> values) {
		impl.setAttribute(key, values);
	}

	@Override
	public void setAttribute(String key, int value) {
		impl.setAttribute(key, value);
	}

	@Override
	public List<String> getAttribute(String key, List<String> defList) {
		// As in ConfigAdapter, a CoreException returns null instead of defList.
		try {
			return impl.getAttribute(key, defList);
		} catch (CoreException e) {
			return null;
		}
	}

	@Override
	public int getAttribute(String key, int defValue) throws CoreException {
		// These typed getters let CoreException propagate to the caller.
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
			// A read failure counts as a missing attribute.
			return impl.hasAttribute(key);
		} catch (CoreException e) {
			return false;
		}
	}

}
