/*
 * Caches attribute writes for launch configurations and saves them in batches. Instances are
 * shared through a static map keyed by file location plus name, and getInstance creates them on
 * demand. Setters put values into mCachedWrites and schedule run on another thread after
 * WRITE_DELAY. Getters read a cached value first and fall back to the stored configuration.
 * flushCachedWrites copies every pending value into a working copy and saves it, and it is also
 * reached from workbench preShutdown and from flush. A static listener, registered once the
 * workbench is running, creates entries for added configurations and drops them for removed ones.
 */
package com.belbelio.debugger.control;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

public class ConfigurationData implements IWorkbenchListener, Runnable
{
	/**
	 * Delay in milliseconds before a scheduled flush runs.
	 */
	private static final int WRITE_DELAY = 5000; // 5 Second Delay
	/**
	 * Volatile so a configuration set on one thread is seen by the scheduled flush thread. While
	 * it is null, getters and setters throw CoreException through internalGetConfig.
	 */
	private volatile ILaunchConfiguration mConfig;
	/**
	 * Pending writes keyed by attribute name; a null value means the attribute is to be written as
	 * a null String. It is also the lock for every cache read, write and flush.
	 */
	private HashMap<String, Object> mCachedWrites = new HashMap<String, Object>();
	/**
	 * Shared registry keyed by readUniquekey; it is only accessed while holding its own lock.
	 */
	private static HashMap<String, ConfigurationData> sConfigDataMap = new HashMap<String, ConfigurationData>();
	/**
	 * Key under which this instance's flush is scheduled with Task.
	 */
	private String mKey = Task.getNextUniqueKey();
	
	/**
	 * Runs once per class load. A background thread polls every second until the workbench is
	 * running, and only then registers the listener with the launch manager.
	 */
	static
	{
		Task.callOnAnotherThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Wait until the workbench is running before
				// we register our launch configuration listener.
				while(!PlatformUI.isWorkbenchRunning())
				{
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException ie) { }
				}

				DebugPlugin registeredDefault = DebugPlugin.getDefault();
				ILaunchManager lm = registeredDefault.getLaunchManager();
				LaunchConfigurationListener listener = new LaunchConfigurationListener();

				lm.addLaunchConfigurationListener(listener);
			}
		});
	}
	
	/**
	 * Creates and registers an instance under the lock if the key is absent. If the key cannot be
	 * read, the error is logged and an unregistered instance is returned, so its writes are not
	 * shared with other callers.
	 */
	public static ConfigurationData getInstance(ILaunchConfiguration config)
	{
		ConfigurationData value;
		try
		{
			String key = readUniquekey(config);
			synchronized(sConfigDataMap)
			{
				value = sConfigDataMap.get(key);
				if(value == null)
				{
					value = new ConfigurationData();
					value.setConfig(config);
					sConfigDataMap.put(key, value);
				}
			}			
		}
		catch (CoreException e)
		{
			DebuggerPlugin.log(e);
			value = new ConfigurationData();
			value.setConfig(config);
		}
		return value;
	}
	
	/**
	 * Only the registry entry is dropped; the instance's pending writes are not flushed here.
	 */
	static void remove(ILaunchConfiguration config)
	{
		String key;
		try
		{
			key = readUniquekey(config);		
			synchronized(sConfigDataMap)
			{
				sConfigDataMap.remove(key);
			}
		}
		catch (CoreException e)
		{
			DebuggerPlugin.log(e);
		}
	}

	/**
	 * Each instance registers itself as a workbench listener so preShutdown can flush its pending
	 * writes.
	 */
	private ConfigurationData()
	{
		PlatformUI.getWorkbench().addWorkbenchListener(this);
	}

	public String getName()
	{
		if(mConfig == null)
			return "";
		return mConfig.getName();
	}

	public boolean hasConfig()
	{
		if(mConfig != null)
			return true;
		return false;
	}

	public void setConfig(ILaunchConfiguration config)
	{
		mConfig = config;
	}

	public String getUniqueKey() throws CoreException
	{
		if(mConfig == null)
			return null;
		return readUniquekey(mConfig);
	}

	/**
	 * Builds the key as the file location in portable form, "::", then the name. For example, a
	 * file at /ws/a.launch named "a" gives "/ws/a.launch::a". A file without a location uses
	 * "nopath", and a configuration without a file uses "workspace", e.g. "workspace::a".
	 */
	public static String readUniquekey(ILaunchConfiguration config) throws CoreException
	{
		StringBuilder sb = new StringBuilder();
		IFile file = config.getFile();
		if(file != null)
		{
			IPath path = file.getLocation();
			if(path != null)
				sb.append(path.toPortableString());
			else
				sb.append("nopath");
		}
		else
			sb.append("workspace");

		sb.append("::");
		sb.append(config.getName());

		return sb.toString();
	}

	/**
	 * A cached String wins and a cached null returns null rather than the default. A cached value
	 * of another type falls through to the stored configuration, ignoring the pending write.
	 */
	public String getAttribute(String key, String defaultValue) throws CoreException
	{
		synchronized(mCachedWrites)
		{
			if(mCachedWrites.containsKey(key))
			{
				Object value = mCachedWrites.get(key);
				if(value instanceof String)
				{
					return (String)value;
				}
				else if(value == null)
				{
					return null;
				}
			}
			return internalGetConfig().getAttribute(key, defaultValue);
		}
	}

	/**
	 * Enums are stored by constant name. If the stored string matches no constant or is null,
	 * valueOf throws, the stack trace is printed and the default is returned; CoreException is
	 * still rethrown.
	 */
	public <T extends Enum<T>> T getAttribute(String key, T defaultValue)
			throws CoreException {
		String enumname = defaultValue.name();

		try {
			return Enum.valueOf(defaultValue.getDeclaringClass(), getAttribute(key, enumname));
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return defaultValue;
	}

	/**
	 * Only a cached Boolean overrides the stored value; a cached null or a value of another type
	 * reads the configuration instead.
	 */
	public boolean getAttribute(String key, boolean defaultValue) throws CoreException
	{
		synchronized(mCachedWrites)
		{
			if(mCachedWrites.containsKey(key))
			{
				Object value = mCachedWrites.get(key);
				if(value instanceof Boolean)
				{
					return ((Boolean)value).booleanValue();
				}
			}
			return internalGetConfig().getAttribute(key, defaultValue);
		}
	}

	public int getAttribute(String key, int defaultValue) throws CoreException
	{
		synchronized(mCachedWrites)
		{
			if(mCachedWrites.containsKey(key))
			{
				Object value = mCachedWrites.get(key);
				if(value instanceof Integer)
				{
					return ((Integer)value).intValue();
				}
			}

			return internalGetConfig().getAttribute(key, defaultValue);
		}
	}

	/**
	 * A cached List is returned as held in the cache and a cached null returns null; otherwise the
	 * stored configuration answers.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<String> getAttribute(String key, List<String> defaultValue) throws CoreException
	{
		synchronized(mCachedWrites)
		{
			if(mCachedWrites.containsKey(key))
			{
				Object value = mCachedWrites.get(key);
				if(value instanceof List)
					return (List)value;
				else if(value == null)
					return null;				
			}
			return internalGetConfig().getAttribute(key, defaultValue);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Set<String> getAttribute(String key, Set<String> defaultValue) throws CoreException
	{
		synchronized(mCachedWrites)
		{
			if(mCachedWrites.containsKey(key))
			{
				Object value = mCachedWrites.get(key);
				if(value instanceof Set)
					return (Set)value;
				else if(value == null)
					return null;
				
			}
			return internalGetConfig().getAttribute(key, defaultValue);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<String, String> getAttribute(String key, Map<String, String> defaultValue) throws CoreException
	{
		synchronized(mCachedWrites)
		{
			if(mCachedWrites.containsKey(key))
			{
				Object value = mCachedWrites.get(key);
				if(value instanceof Map)
					return (Map)value;
				else if(value == null)
					return null;
				
			}
			return internalGetConfig().getAttribute(key, defaultValue);
		}
	}

	/**
	 * checkConfig runs first, so nothing is queued without a configuration. Each put then
	 * schedules a flush through markDirty.
	 */
	public void setAttribute(String key, String data) throws CoreException
	{
		checkConfig();
		synchronized(mCachedWrites)
		{
			mCachedWrites.put(key, data);
			markDirty();
		}
	}

	/**
	 * Stored as the constant's name, which the enum getAttribute converts back.
	 */
	public <T extends Enum<T>> void setAttribute(String key, T data) throws CoreException {
		setAttribute(key, data.name());
	}

	public void setAttribute(String key, boolean data) throws CoreException
	{
		checkConfig();
		synchronized(mCachedWrites)
		{
			mCachedWrites.put(key, data);
			markDirty();
		}
	}

	public void setAttribute(String key, int data) throws CoreException
	{
		checkConfig();
		synchronized(mCachedWrites)
		{
			mCachedWrites.put(key, data);
			markDirty();
		}
	}

	public void setAttribute(String key, List<String> data) throws CoreException
	{
		checkConfig();
		synchronized(mCachedWrites)
		{
			mCachedWrites.put(key, data);
			markDirty();
		}
	}

	public void setAttribute(String key, Set<String> data) throws CoreException
	{
		checkConfig();
		synchronized(mCachedWrites)
		{
			mCachedWrites.put(key, data);
			markDirty();
		}
	}

	public void setAttribute(String key, Map<String, String> data) throws CoreException
	{
		checkConfig();
		synchronized(mCachedWrites)
		{
			mCachedWrites.put(key, data);
			markDirty();
		}
	}

	// This is the replacement data used in the encode/decode
	private static final String COMMA_REPLACE = "%2C";
	private static final String SEMICOLON_REPLACE = "%3B";
	private static final String PERCENT_REPLACE = "%25";
	/**
	 * Marker for a null key or value. A literal "%NULL" in the data cannot collide with it,
	 * because fix turns it into "%25NULL".
	 */
	private static final String NULL = "%NULL";

	/**
	 * This function will strip out special characters from the data
	 *   %  => %25			this is because % will be or is used in our fixed version
	 *   ,  => %2C			this is used for key/value separation
	 *   ;  => %3B			this is used for entry separation
	 * @param data - data to be fixed
	 * @return fixed version of the string
	 */
	private String fix(String data)
	{
		if(data == null)
			return NULL;
		// % is escaped first so the escapes added next are not escaped again; for example, "a,%"
		// becomes "a,%25" and then "a%2C%25".
		String retval = data.replace("%", PERCENT_REPLACE);
		retval = retval.replace(",", COMMA_REPLACE);
		retval = retval.replace(";", SEMICOLON_REPLACE);
		return retval;
	}

	/**
	 * This will unfix a once fixed string.  See fix(String) for details
	 * @param data - string to be unfixed
	 * @return the original version of this string
	 */
	private String unfix(String data)
	{
		if(data == null)
			return data;
		if(NULL.equals(data))
			return null;
		// The order here is important.  We need to replace references to % last
		//  otherwise an escaped "%2C" in the original text could be
		//  converted to , as well
		String retval = data.replace(COMMA_REPLACE, ",");
		retval = retval.replace(SEMICOLON_REPLACE, ";");
		retval = retval.replace(PERCENT_REPLACE, "%");
		return retval;
	}

	/**
	 * A null map encodes to null and an empty map to "". For example, {"k": "a;b"} encodes to
	 * "k,a%3Bb".
	 */
	private String encode(Map<String, String> data)
	{
		// Remember we are encoding a map object into one string
		// So we need to be able to know what is key and what is data
		// So each entry will:
		// [KEY],[DATA];
		if(data == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String, String> entry : data.entrySet())
		{
			// We need to replace any , and ; we encounter
			String key = fix(entry.getKey());
			String value = fix(entry.getValue());
			sb.append(key).append(",").append(value).append(";");
		}
		// Remove last ;
		if(sb.length() > 0)
			sb.setLength(sb.length()-1);
		return sb.toString();
	}

	/**
	 * Splits entries on ';' and then on ','. The -1 limit keeps an empty value, and parts with
	 * fewer than two items are skipped. For example, "k,a%3Bb;x," decodes to {k: "a;b", x: ""},
	 * and "" decodes to an empty map. The escaping in fix keeps raw separators out of keys and
	 * values.
	 */
	private Map<String, String> decode(String data)
	{
		if(data == null)
			return null;
		Map<String, String> map = new HashMap<String, String>();
		for(String entry : data.split(";"))
		{
			// Should be in the form of:
			// KEY,VALUE
			String[] items = entry.split(",", -1);
			// Do some error checking to make sure it is mostly valid
			if(items != null && items.length > 1)
				map.put(unfix(items[0]), unfix(items[1]));
		}
		return map;
	}

	/**
	 * Caches null first, then overwrites it with the map of encoded inner maps. When data is null,
	 * the cached null stays and the attribute is written as null at flush.
	 */
	public void setAttributeMap(String key, Map<String, Map<String, String>> data) throws CoreException
	{
		setAttribute(key, (Map)null);
		if(data != null)
		{
			@SuppressWarnings("rawtypes")
			Map<String, String> mainMap = new HashMap();

			for(@SuppressWarnings("rawtypes") Map.Entry entry : data.entrySet())
			{
				@SuppressWarnings("unchecked")
				Map<String, String> value = (Map<String, String>)entry.getValue();
				mainMap.put((String)entry.getKey(), encode(value));
			}
			
			setAttribute(key, mainMap);
		}
	}

	/**
	 * Reads the outer map, then removes or replaces one encoded inner entry. An outer map left
	 * empty is stored as null, and a null item on an absent map writes nothing.
	 */
	public void setAttributeMapItem(String mainKey, String mapKey, Map<String, String> data) throws CoreException
	{
		// Get the current main Map
		Map<String, String> mainMap = getAttribute(mainKey, (Map<String, String>)null);

		if(mainMap == null)
		{
			if(data == null)
				return;
			mainMap = new HashMap<String, String>();
		}

		if(data == null)
			mainMap.remove(mapKey);
		else
			mainMap.put(mapKey, encode(data));

		if(mainMap.isEmpty())
			setAttribute(mainKey, (Map)null);
		else
			setAttribute(mainKey, mainMap);
	}

	/**
	 * Always returns a non-null map, empty when the attribute is absent, with each inner value
	 * decoded.
	 */
	public Map<String, Map<String, String>> getAttributeMap(String key)
					throws CoreException
	{
		Map<String, String> mainMap = getAttribute(key, (Map<String, String>)null);
		Map<String, Map<String, String>> retval = new HashMap<String, Map<String, String>>();
		if(mainMap != null)
		{
			for(Map.Entry<String, String> entry : mainMap.entrySet())
			{
				String mapKey = entry.getKey();
				Map<String, String> value = decode(entry.getValue());
				retval.put(mapKey,  value);
			}
		}
		return retval;
	}

	/**
	 * Returns null when the outer attribute or the requested item is absent.
	 */
	public Map<String, String> getAttributeMapItem(String key, String mapKey)
				throws CoreException
	{
		Map<String, String> mainMap = getAttribute(key, (Map<String, String>)null);
		if(mainMap == null)
			return null;
		String data = mainMap.get(mapKey);
		if(data == null)
			return null;
		return decode(data);
	}

	/**
	 * Body of the scheduled task. It does nothing while the workbench is closing, because
	 * preShutdown flushes then.
	 */
	@Override
	public void run()
	{
		if(PlatformUI.getWorkbench().isClosing())
			return;
		flushCachedWrites();
	}

	/**
	 * While the workbench is closing, no flush is scheduled and the exception is only printed, so
	 * the values stay cached.
	 */
	private void markDirty()
	{
		try
		{
			if(PlatformUI.getWorkbench().isClosing())
				throw new Exception("Unable to save data: workbench is closing");
			Task.scheduleOnAnotherThread(this, mKey, WRITE_DELAY, TimeUnit.MILLISECONDS);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();			
		}
	}

	private boolean isDirty()
	{
		synchronized(mCachedWrites)
		{
			return mCachedWrites.size() > 0;
		}
	}

	/**
	 * Runs entirely under the mCachedWrites lock, so setters wait until the save finishes. If no
	 * working copy is available, the cache is left untouched. A save failure is logged and a new
	 * flush is scheduled, keeping the values for a retry.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void flushCachedWrites()
	{
		if(hasConfig() == false || !isDirty())
			return;

		try
		{
			synchronized(mCachedWrites)
			{
				ILaunchConfigurationWorkingCopy config = getWorkingCopy();

				if(config != null)
				{
					boolean empty = true;;
					for(String key : mCachedWrites.keySet())
					{
						empty = false;
						Object value = mCachedWrites.get(key);
						if(value instanceof Boolean)
						{
							config.setAttribute(key, ((Boolean)value).booleanValue());
						}
						else if(value instanceof Integer)
						{
							config.setAttribute(key, ((Integer)value).intValue());
						}
						else if(value instanceof String)
						{
							config.setAttribute(key, (String)value);
						}
						else if(value instanceof List<?>)
						{
							config.setAttribute(key, (List)value);
						}
						else if(value instanceof Set<?>)
						{
							config.setAttribute(key, (Set)value);
						}
						else if(value instanceof Map)
						{
							config.setAttribute(key, (Map)value);
						}
						else if(value == null)
						{
							// A null String value is how the launch API removes an attribute.
							config.setAttribute(key, (String)null);
						}
						else
						{
							DebuggerPlugin.log("Unknown data type: " + value.getClass().getName());
						}
					}
					// No point in saving unless we need to
					if(!empty)
						config.doSave();
					// Reached only after the save succeeds, because a CoreException from doSave
					// skips it.
					mCachedWrites.clear();
				}
			}
		}
		catch(CoreException ce)
		{
			DebuggerPlugin.log("Unable to save launch configuration", ce);
			markDirty();
		}
	}

	/**
	 * Returns null when the configuration no longer exists or a working copy cannot be made, in
	 * which case the error is logged.
	 */
	private ILaunchConfigurationWorkingCopy getWorkingCopy() throws CoreException
	{
		if(internalGetConfig().exists())
		{
			try
			{
				return internalGetConfig().getWorkingCopy();
			}
			catch(Exception e)
			{
				DebuggerPlugin.log(e);
			}
		}
		return null;
	}

	public ILaunchConfiguration getConfig()
	{
		return mConfig;
	}

	private void checkConfig() throws CoreException
	{
		internalGetConfig();
	}

	private ILaunchConfiguration internalGetConfig() throws CoreException
	{
		if(mConfig == null)
		{
			Status status = new Status(IStatus.ERROR, "com.belbelio.debugger.ux", "No Configuration Available");
			throw new CoreException(status);
		}
		return mConfig;
	}

	/**
	 * Skips working copies, so only saved configurations get registry entries.
	 */
	public static class LaunchConfigurationListener implements ILaunchConfigurationListener
	{
		@Override
		public void launchConfigurationAdded(ILaunchConfiguration config)
		{
			if(config.isWorkingCopy() == false)
			{
				getInstance(config);
			}
		}

		@Override
		public void launchConfigurationChanged(ILaunchConfiguration config)
		{

		}

		@Override
		public void launchConfigurationRemoved(ILaunchConfiguration config)
		{
			if(config.isWorkingCopy() == false)
			{
				remove(config);
			}
		}

	}

	/**
	 * Flushes and then returns true, so this listener never vetoes shutdown.
	 */
	@Override
	public boolean preShutdown(IWorkbench workbench, boolean forced)
	{
		flushCachedWrites();
		return true;
	}

	@Override
	public void postShutdown(IWorkbench workbench)
	{
	}

	// Writes any cached values to the launch configuration now
	public void flush()
	{
		flushCachedWrites();
	}
}
