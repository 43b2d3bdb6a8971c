/*
 * Keeps one lazily created wrapper around a ConfigDatabase built from remote URLs and local paths,
 * both resolved from the enabled_config_db_path preference, plus a compiled-database directory.
 * Most calls simply pass through to the database under the instance lock. getPlatform caches raw
 * platforms by name, attaches the current toolkit provider before caching them, and wraps each
 * result in a new PlatformWrapper. Changing the preference drops the singleton, so the next
 * getInstance rebuilds it. Any change of toolkit provider clears the cache, because cached
 * platforms keep the provider they were loaded with.
 */
package com.belbelio.debugger.launcher2.databasewrapper;

import com.belbelio.debug.configdatabase.ConfigDatabase;
import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IConfigDatabase;
import com.belbelio.debug.configdatabase.interfaces.ICoreDefinition;
import com.belbelio.debug.configdatabase.interfaces.IOSExtension;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.interfaces.ISoC;
import com.belbelio.debug.configdatabase.interfaces.IToolkitProvider;
import com.belbelio.debug.configdatabase.internal.remote.RemoteDBHelper;
import com.belbelio.debug.configdatabase.internal.remote.api.RemoteConfigDatabaseException;
import com.belbelio.debugger.launcher2.LaunchHelper;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.LocalizedMessages;
import com.belbelio.debugger.launcher2.tabs.connection.ConfigDBSetupException;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Wrapper around the configuration database that caches platforms and returns
 * them as {@link PlatformWrapper}s.
 */
public class ConfigurationDatabaseWrapper implements IConfigDatabase
{
	/**
	 * Message pattern for the error thrown when the compiled-database directory can't be created;
	 * getCompiledDBPath passes the absolute path as its only argument.
	 */
	private static String M_COULD_NOT_CREATE_WRITEABLE_DB;
	static {
		LocalizedMessages.initialize(ConfigurationDatabaseWrapper.class);
	}
	/**
	 * Cleared to null by the preference listener, so the next getInstance builds a fresh wrapper.
	 */
	private static volatile ConfigurationDatabaseWrapper instance = null;
	
	private IConfigDatabase mConfigDb;
	/**
	 * Platform name to raw IPlatform, each already given mToolkitProvider; only non-null platforms
	 * are stored.
	 */
	private Map<String, IPlatform> platformCache = new HashMap<String, IPlatform>();
	/**
	 * The last provider passed to setToolkitProvider, null until then; restoreToolit puts it back
	 * after disableToolit.
	 */
	private IToolkitProvider mToolkitProvider;
	
	private ConfigurationDatabaseWrapper() throws ConfigDatabaseException, ConfigDBSetupException
	{
		// getCompiledDBPath runs as part of this call and may throw ConfigDBSetupException when
		// the directory can't be created, in which case no instance is made.
		mConfigDb = new ConfigDatabase(getConfigDBRemoteURLS(), getConfigDBPath(), getCompiledDBPath());
		// Every constructed instance registers its own listener. A change to
		// enabled_config_db_path drops that instance's database, its cache and the singleton
		// reference.
		LauncherPlugin.getInstance().getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener(){

			@Override
			public void propertyChange(PropertyChangeEvent event)
			{
				if(event.getProperty().equals("enabled_config_db_path"))
				{
					mConfigDb = null;
					platformCache = null;
					instance = null;
				}
				
			}});
	}
	
	private synchronized File[] getConfigDBPath()
	{
		// Reads the same preference as getConfigDBRemoteURLS; RemoteDBHelper turns it into local
		// database folders.
		return RemoteDBHelper.getConfigDBPath(LauncherPlugin.getInstance().getPreferenceStore().getString("enabled_config_db_path"));
	}
	
	private synchronized List<URL> getConfigDBRemoteURLS()
	{
		return RemoteDBHelper.getConfigDBRemoteURLS(LauncherPlugin.getInstance().getPreferenceStore().getString("enabled_config_db_path"));
	}
	

	
	/**
	 * If construction throws, instance stays null and the next call tries again.
	 */
	public static ConfigurationDatabaseWrapper getInstance() throws ConfigDatabaseException, ConfigDBSetupException
	{
		if (null == instance)
		{
			instance = new ConfigurationDatabaseWrapper();
		}
		
		return instance;
	}

	/* (non-Javadoc)
	 * @see com.belbelio.debug.configdatabase.interfaces.IConfigDatabase#getDefaultPlatformName()
	 */
	@Override
	public synchronized String getDefaultPlatformName()
	{
		try
		{
			String defaultName = mConfigDb.getDefaultPlatformName();
			// The default platform is accepted only if it loads and lists at least one project
			// type; otherwise, or when loading throws, the name is guessed.
			IPlatform p = getPlatform(defaultName);
			// exclude default platforms that contain no applicable project types.
			if (p != null)
			{
				Iterator<String> t = p.getProjectTypes().iterator();
				if (t.hasNext())
					return defaultName;
			}
		} 
		catch (ConfigDatabaseException exception)
		{
			LauncherPlugin.log(exception);
		}
		return guessDefaultPlatform();
	}
	
	/**
	 * Picks the first name that contains "rtsm" in any letter case, otherwise the first name,
	 * otherwise null. For example, names A and Foo-RTSM give Foo-RTSM, while A and B give A.
	 */
	private synchronized String guessDefaultPlatform()
	{
		Iterable<String> allPlatformNames = getPlatformNames();
		String defaultName = null;
		if (allPlatformNames == null)
			return null;
		for(String platformName : allPlatformNames)
		{
			if (platformName.toLowerCase().contains("rtsm"))
			{
				defaultName = platformName;
				break;
			}				
		}
		
		if (defaultName == null)
		{
			if (allPlatformNames.iterator().hasNext())
				defaultName = allPlatformNames.iterator().next();
		}
		return defaultName;
	}

	/* (non-Javadoc)
	 * @see com.belbelio.debug.configdatabase.interfaces.IConfigDatabase#getFileSystemRoots()
	 */
	@Override
	public synchronized List<File> getFileSystemRoots()
	{
		return mConfigDb.getFileSystemRoots();
	}

	/* (non-Javadoc)
	 * @see com.belbelio.debug.configdatabase.interfaces.IConfigDatabase#getParserLog()
	 */
	@Override
	public synchronized String getParserLog()
	{
		return mConfigDb.getParserLog();
	}

	/* (non-Javadoc)
	 * @see com.belbelio.debug.configdatabase.interfaces.IConfigDatabase#getPlatform(java.lang.String)
	 */
	@Override
	public synchronized PlatformWrapper getPlatform(String platformName) throws ConfigDatabaseException
	{
		// A null name returns null without touching the cache or the database.
		if (platformName == null) {
			return null;
		}

		IPlatform platform = platformCache.get(platformName);
		if (null == platform)
		{
			platform = mConfigDb.getPlatform(platformName);
			// A null result is not cached, so a later call asks the database again.
			if (null != platform)
			{
				platform.addToolkitProvider(mToolkitProvider);
				platformCache.put(platformName, platform);
			}
		}
		// Logs any parser log on each call, cache hits included.
		if (getParserLog() != null)
			LauncherPlugin.log(getParserLog());
		if (platform == null)
			return null;
		else
			return new PlatformWrapper(platform);
	}

	/* (non-Javadoc)
	 * @see com.belbelio.debug.configdatabase.interfaces.IConfigDatabase#getPlatformNames()
	 */
	@Override
	public synchronized Iterable<String> getPlatformNames()
	{
		// Failures here are logged and turned into a null return.
		try
		{
			// Passes false, so the existing database is used and not rebuilt.
			return getPlatformNames(false);
		} 
		catch (ConfigDatabaseException exception)
		{
			LauncherPlugin.log(exception);
		} catch (ConfigDBSetupException e)
		{
			LauncherPlugin.log(e);
		}
		
		return null;
	}
	
	public synchronized Iterable<String> getPlatformNames(boolean forceDBRefresh) throws ConfigDatabaseException, ConfigDBSetupException
	{	
		// Rebuilds the database from the current preferences; unlike clearPlatformCache, it
		// neither clears the cache nor reapplies the toolkit provider.
		if (forceDBRefresh)
			mConfigDb = new ConfigDatabase(getConfigDBRemoteURLS(), getConfigDBPath(), getCompiledDBPath());
		return mConfigDb.getPlatformNames();
	}
	
	public synchronized File getCompiledDBPath() throws ConfigDBSetupException
	{
		File writeableConfigDbPath = LaunchHelper.getCompiledDBPath();
		if (!writeableConfigDbPath.exists())
		{
			// mkdirs also creates missing parent folders; a false result is reported with the
			// absolute path.
			if (!writeableConfigDbPath.mkdirs())
			{
				throw new ConfigDBSetupException(
						MessageFormat.format(M_COULD_NOT_CREATE_WRITEABLE_DB,
											 writeableConfigDbPath.getAbsolutePath()));
			}
		}
		return writeableConfigDbPath;
	}

	public synchronized void clearPlatformCache() throws ConfigDatabaseException, ConfigDBSetupException
	{
		platformCache.clear();
		// The new database starts without a provider, so the stored one is set again when there is
		// one.
		mConfigDb = new ConfigDatabase(getConfigDBRemoteURLS(), getConfigDBPath(), getCompiledDBPath());
		if (mToolkitProvider != null) {
			mConfigDb.setToolkitProvider(mToolkitProvider);
		}
	}

	@Override
	public synchronized List<ICoreDefinition> getAllKnownCores() {
		return mConfigDb.getAllKnownCores();
	}

	@Override
	public synchronized Collection<String> getManufacturers() throws ConfigDatabaseException {
		// The collection returned by the database is changed in place and must allow removal;
		// remove drops one matching entry.
		Collection<String> manufs = mConfigDb.getManufacturers();
		// Remove .svn folders from the manufacturer names
		manufs.remove(".svn");
		return manufs;
	}

	@Override
	public synchronized Collection<String> getPlatformDisplayNames(String manufacturerName)
			throws ConfigDatabaseException {
		return mConfigDb.getPlatformDisplayNames(manufacturerName);
	}

	@Override
	public synchronized String getPlatformName(String manufacturerName, String platformDisplayName)
			throws ConfigDatabaseException {
		return mConfigDb.getPlatformName(manufacturerName, platformDisplayName);
	}

	@Override
	public synchronized String getManufactureDisplayName(String manufacturerName) {
		return mConfigDb.getManufactureDisplayName(manufacturerName);
	}

	@Override
	public synchronized Set<String> getSoCs() throws ConfigDatabaseException {
		return mConfigDb.getSoCs();
	}

	@Override
	public synchronized void setToolkitProvider(IToolkitProvider toolkitProvider) throws ConfigDatabaseException {
		// Stored so that getPlatform and restoreToolit can apply it again later.
		mToolkitProvider = toolkitProvider;
		mConfigDb.setToolkitProvider(toolkitProvider);
		platformCache.clear(); // clear cache on any new set of toolkit provider.
	}
	
	public synchronized void disableToolit()
	{
		try
		{
			// Sets a temporary provider with no toolkit IDs that allows the unrestricted platform
			// set. mToolkitProvider is kept for restoreToolit, and the cache is cleared even if
			// the database throws.
			mConfigDb.setToolkitProvider(new IToolkitProvider() {
            @Override
            public Set<String> getToolkitIDs() {
                return Collections.emptySet();
            }

            public boolean providesUnrestrictedPlatformSet() {
                return true;
            }
        });
		} catch (ConfigDatabaseException e)
		{
		}
		platformCache.clear();

	}
	
	public synchronized void restoreToolit()
	{

		try
		{
			// Reapplies the stored provider, which is null if setToolkitProvider was never called.
			mConfigDb.setToolkitProvider(mToolkitProvider);
		} catch (ConfigDatabaseException e)
		{
		}
		platformCache.clear();

	}
	
	public synchronized boolean hasToolkit()
	{
		if (mToolkitProvider == null)
			return false;
		
		else
		{
			// True only when at least one ID is non-empty. For example, the IDs "" and "x" give
			// true, while "" alone gives false.
			Set<String> toolkits = mToolkitProvider.getToolkitIDs();
			for (String t : toolkits)
			{
				if (t.isEmpty())
					continue;
				if (t.length() > 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public ISoC getSoC(String id) throws RemoteConfigDatabaseException {
		return mConfigDb.getSoC(id);
	}

	@Override
	public List<File> getFlashFolders() {
		return mConfigDb.getFlashFolders();
	}

	@Override
	public synchronized List<IOSExtension> getOSExtensions() throws ConfigDatabaseException
	{
		return mConfigDb.getOSExtensions();
	}

	@Override
	public synchronized IOSExtension getOSExtension(String id) throws ConfigDatabaseException
	{
		return mConfigDb.getOSExtension(id);
	}
}
