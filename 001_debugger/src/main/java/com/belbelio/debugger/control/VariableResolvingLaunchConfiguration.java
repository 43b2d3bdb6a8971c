/*
 * Wraps one launch configuration and delegates every ILaunchConfiguration call to it. Only the
 * getAttribute overloads for String, List<String> and Map<String, String> pass the stored value
 * through resolve before returning it. Each read builds its result afresh, so nothing resolved is
 * cached and a variable whose value changes is seen at the next read. The other getters, including
 * getAttributes, and every call that copies, deletes, migrates or launches reach only the wrapped
 * configuration and its stored, unresolved text.
 */
package com.belbelio.debugger.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchDelegate;

/**
 * A launch configuration that resolves Eclipse string variables (e.g. ${workspace_loc}) in the
 * String, List and Map attribute values of the configuration it wraps. Everything else, including
 * getWorkingCopy, is handed to the wrapped configuration unchanged, so edits go to the original
 * values rather than the resolved ones.
 */
public class VariableResolvingLaunchConfiguration implements ILaunchConfiguration {

	/**
	 * The configuration every call is delegated to; set once in the constructor and never
	 * replaced.
	 */
	private final ILaunchConfiguration mConfig;

	public VariableResolvingLaunchConfiguration(ILaunchConfiguration config) {
		mConfig = config;
	}

	/**
	 * @return the configuration whose attributes this one resolves
	 */
	public ILaunchConfiguration getWrappedLaunchConfiguration() {
		return mConfig;
	}

	/**
	 * An undefined variable fails with the CoreException of the variable manager, so a value is
	 * never handed on half resolved. Without the variables plug-in the value is returned as it is.
	 */
	private static String resolve(String value) throws CoreException {
		// Looked up on every call; a null plug-in or a null value returns before any substitution
		// is tried.
		VariablesPlugin plugin = VariablesPlugin.getDefault();
		if (value == null || plugin == null) {
			return value;
		}
		// Every ${name} or ${name:argument} reference is replaced, so "${workspace_loc}/out"
		// becomes the workspace path followed by /out.
		return plugin.getStringVariableManager().performStringSubstitution(value);
	}

	@Override
	public String getAttribute(String attributeName, String defaultValue) throws CoreException {
		// The default goes to the wrapped configuration and comes back when the attribute is
		// absent, so a default that contains variables is resolved as well.
		return resolve(mConfig.getAttribute(attributeName, defaultValue));
	}

	@Override
	public List<String> getAttribute(String attributeName, List<String> defaultValue) throws CoreException {
		List<String> values = mConfig.getAttribute(attributeName, defaultValue);
		// A null list from the wrapped configuration, such as an absent attribute with a null
		// default, is returned as null, not as an empty list.
		if (values == null) {
			return null;
		}
		// A new list on every call, so the wrapped list is not changed; an exception on any
		// element ends the call with no list returned.
		List<String> resolved = new ArrayList<String>(values.size());
		for (String value : values) {
			resolved.add(resolve(value));
		}
		return resolved;
	}

	@Override
	public Map<String, String> getAttribute(String attributeName, Map<String, String> defaultValue) throws CoreException {
		Map<String, String> values = mConfig.getAttribute(attributeName, defaultValue);
		if (values == null) {
			return null;
		}
		// Keys are kept as they are and only values are resolved; a HashMap does not keep the
		// order of the wrapped map's entries.
		Map<String, String> resolved = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			resolved.put(entry.getKey(), resolve(entry.getValue()));
		}
		return resolved;
	}

	@Override
	public boolean getAttribute(String attributeName, boolean defaultValue) throws CoreException {
		// Booleans, ints and sets are handed on unresolved, so strings inside a Set<String> keep
		// any variable references.
		return mConfig.getAttribute(attributeName, defaultValue);
	}

	@Override
	public int getAttribute(String attributeName, int defaultValue) throws CoreException {
		return mConfig.getAttribute(attributeName, defaultValue);
	}

	@Override
	public Set<String> getAttribute(String attributeName, Set<String> defaultValue) throws CoreException {
		return mConfig.getAttribute(attributeName, defaultValue);
	}

	@Override
	public Map<String, Object> getAttributes() throws CoreException {
		// Returns the stored values, so callers reading through this map see unresolved ${...}
		// text.
		return mConfig.getAttributes();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return mConfig.getAdapter(adapter);
	}

	@Override
	public boolean contentsEqual(ILaunchConfiguration configuration) {
		return mConfig.contentsEqual(configuration);
	}

	@Override
	public ILaunchConfigurationWorkingCopy copy(String name) throws CoreException {
		// The copy is made from the wrapped configuration and is not wrapped itself, so reads from
		// it are not resolved.
		return mConfig.copy(name);
	}

	@Override
	public void delete() throws CoreException {
		mConfig.delete();
	}

	@Override
	public void delete(int flag) throws CoreException {
		mConfig.delete(flag);
	}

	@Override
	public boolean exists() {
		return mConfig.exists();
	}

	@Override
	public String getCategory() throws CoreException {
		return mConfig.getCategory();
	}

	@Override
	public IFile getFile() {
		return mConfig.getFile();
	}

	@Override
	public IPath getLocation() {
		return mConfig.getLocation();
	}

	@Override
	public IResource[] getMappedResources() throws CoreException {
		return mConfig.getMappedResources();
	}

	@Override
	public String getMemento() throws CoreException {
		return mConfig.getMemento();
	}

	@Override
	public String getName() {
		return mConfig.getName();
	}

	@Override
	public Set<String> getModes() throws CoreException {
		return mConfig.getModes();
	}

	@Override
	public ILaunchDelegate getPreferredDelegate(Set<String> modes) throws CoreException {
		return mConfig.getPreferredDelegate(modes);
	}

	@Override
	public ILaunchConfigurationType getType() throws CoreException {
		return mConfig.getType();
	}

	@Override
	public ILaunchConfigurationWorkingCopy getWorkingCopy() throws CoreException {
		return mConfig.getWorkingCopy();
	}

	@Override
	public boolean hasAttribute(String attributeName) throws CoreException {
		return mConfig.hasAttribute(attributeName);
	}

	@Override
	public boolean isLocal() {
		return mConfig.isLocal();
	}

	@Override
	public boolean isMigrationCandidate() throws CoreException {
		return mConfig.isMigrationCandidate();
	}

	@Override
	public boolean isWorkingCopy() {
		return mConfig.isWorkingCopy();
	}

	@Override
	public ILaunch launch(String mode, IProgressMonitor monitor) throws CoreException {
		// Launching is delegated as it is; nothing in this class resolves attributes for what the
		// launch reads.
		return mConfig.launch(mode, monitor);
	}

	@Override
	public ILaunch launch(String mode, IProgressMonitor monitor, boolean build) throws CoreException {
		return mConfig.launch(mode, monitor, build);
	}

	@Override
	public ILaunch launch(String mode, IProgressMonitor monitor, boolean build, boolean register) throws CoreException {
		return mConfig.launch(mode, monitor, build, register);
	}

	@Override
	public void migrate() throws CoreException {
		mConfig.migrate();
	}

	@Override
	public boolean supportsMode(String mode) throws CoreException {
		return mConfig.supportsMode(mode);
	}

	@Override
	public boolean isReadOnly() {
		return mConfig.isReadOnly();
	}

	@Override
	public ILaunchConfiguration getPrototype() throws CoreException {
		return mConfig.getPrototype();
	}

	@Override
	public boolean isAttributeModified(String attribute) throws CoreException {
		return mConfig.isAttributeModified(attribute);
	}

	@Override
	public boolean isPrototype() {
		return mConfig.isPrototype();
	}

	@Override
	public Collection<ILaunchConfiguration> getPrototypeChildren() throws CoreException {
		return mConfig.getPrototypeChildren();
	}

	@Override
	public int getKind() throws CoreException {
		return mConfig.getKind();
	}

	@Override
	public Set<String> getPrototypeVisibleAttributes() throws CoreException {
		return mConfig.getPrototypeVisibleAttributes();
	}

	@Override
	public void setPrototypeAttributeVisibility(String attribute, boolean visible) throws CoreException {
		mConfig.setPrototypeAttributeVisibility(attribute, visible);
	}
}
