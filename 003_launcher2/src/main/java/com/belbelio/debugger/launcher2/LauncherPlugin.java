/*
 * Bundle activator for the launcher. It keeps a static singleton that is set in start and cleared
 * in stop, and the static log, info and preference helpers all go through that singleton. On start
 * it registers a resolver for bundleresource URLs and starts two background threads, which warm up
 * the configuration database and the configuration script manager without blocking startup. The
 * message fields are filled once, when the class loads. getApplicationFromBundle copies a
 * platform-specific native helper out of the bundle into a temporary file, and caches its path per
 * application name.
 */
package com.belbelio.debugger.launcher2;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.impl.ConfigurationScriptManager;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.tabs.connection.ConfigDBSetupException;
import com.belbelio.eclipse.toolkit.utility.io.StdLog;
import com.belbelio.util.URLResolver;
import com.belbelio.util.UnsupportedProtocolException;
import com.belbelio.util.libs.AbstractURLResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class LauncherPlugin extends AbstractUIPlugin
{
	/**
	 * Message patterns filled by LocalizedMessages.initialize in the static block, and used with
	 * MessageFormat. The package-private ones are read by LaunchTabGroup.
	 */
	private static String M_ERR_EXTRACTING_APP;
	private static String M_ERR_APP_NOT_IN_BUNDLE;
	private static String M_ERR_FILE_NOT_FOUND;
    static String M_ERR_LAUNCH_CONFIG_UPGRADE_FAILED;
    static String M_UPGRADING_LAUNCH_CONFIG_TITLE; 
    static String M_UPGRADING_LAUNCH_CONFIG_MSG; 
    static String M_ERR_BACKUP_DIR;
    static String M_ERR_NO_CONFIG_FILE; 
    static String M_ERR_CREATING_DEFAULT_CONFIGURATION;
    static String M_ERR_DETERMINING_IF_CONFIGURATION_NEEDS_UPGRADING;
    static String M_INFO_UPGRADING_LAUNCH_CONFIG;

	static
	{
		LocalizedMessages.initialize(LauncherPlugin.class);
	}

	public static final String PLUGIN_ID = "com.belbelio.debugger.launcher2";

	/**
	 * Set in start and cleared in stop. getPreferences dereferences it, so it needs a started
	 * plugin; with INSTANCE null it throws NullPointerException.
	 */
	private static LauncherPlugin INSTANCE;

	/**
	 * Lets URLResolver handle bundleresource URLs. Each method first checks the protocol, then
	 * turns the bundle URL into a platform URL with FileLocator.resolve, then delegates to
	 * whichever resolver URLResolver has for that resolved URL.
	 */
	static class BundleURLResolver extends AbstractURLResolver
	{

		@Override
		public String getSupportedProtocol()
		{
			return "bundleresource";
		}

		@Override
		public File resolve(URL url) throws IOException
		{
			checkSupportedProtocol(url);

			URL realURL = FileLocator.resolve(url);

			try
			{
				return URLResolver.getURLResolver(realURL).resolve(realURL);
			}
			catch (UnsupportedProtocolException upe)
			{
				// Wrapped so callers see only the IOException that the overridden signature
				// allows.
				throw new IOException(upe);
			}
		}

		@Override
		public File resolve(URL url, File file) throws IOException
		{
			checkSupportedProtocol(url);

			URL realURL = FileLocator.resolve(url);

			try
			{
				return URLResolver.getURLResolver(realURL).resolve(realURL, file);
			}
			catch (UnsupportedProtocolException upe)
			{
				throw new IOException(upe);
			}
		}

		/**
		 * Resolves the same way as resolve(URL), then returns the absolute path of the resulting
		 * file.
		 */
		public String getPhysicalPath(URL url) throws IOException
		{
			checkSupportedProtocol(url);

			URL realURL = FileLocator.resolve(url);

			try
			{
				return URLResolver.getURLResolver(realURL).resolve(realURL).getAbsolutePath();
			}
			catch (UnsupportedProtocolException upe)
			{
				throw new IOException(upe);
			}
		}
	}

	public static LauncherPlugin getInstance()
	{
		return INSTANCE;
	}

	private static void setInstance(LauncherPlugin plugin)
	{
		INSTANCE = plugin;
	}

	public static IPreferenceStore getPreferences()
	{
		return getInstance().getPreferenceStore();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.Plugins#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);

		// The singleton is set before the background threads start, so getInstance is already
		// non-null while they run.
		setInstance(this);

		URLResolver.addURLResolver(new BundleURLResolver());
		// The preference defaults are set here, before the database thread reads them.
		getPreferenceStore().getDefaultString("enabled_config_db_path");
		// start returns without waiting for either thread to finish.
		doAsyncInitialization();
	}

	/**
	 * called to initialize some types that take a very long time to initialize
	 */
	private void doAsyncInitialization()
    {
        // Calling getManufacturers makes the database wrapper load on its own thread rather than
        // the caller's. Both database exceptions are dropped here.
        Thread	dbThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        ConfigurationDatabaseWrapper inst = ConfigurationDatabaseWrapper.getInstance();
                        inst.getManufacturers();  // this will force the system to try to initialize itself
                    } catch (ConfigDatabaseException e)
                    {
                    } catch (ConfigDBSetupException e)
                    {
                    }
                }
            });
        dbThread.start();

        // Asks for configuration options from an empty temporary file, with an empty second
        // argument, and discards the result. tmp stays null if createTempFile throws, hence the
        // null check before deleting it in finally.
        Thread  jythonThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    File tmp = null;
                    
                    try
                    {
                        // this will force our jython system to start itself as well.  We probably don't need to start the
                        // whole DB system itself, but we could in the future do some real initialization of the DB system as well
                        tmp = File.createTempFile("l2init", "tmp");
                        ConfigurationScriptManager.getConfigurationOptions(tmp.getAbsolutePath(), ""); //$NON-NLS-1$ //$NON-NLS-2$
                    } catch (DTSLException e)
                    {
                    } catch (IOException e)
                    {
                    } finally {
                        try {
                            if (tmp != null) {
                                tmp.delete();
                            }
                        } catch (Exception e) {}                        
                    }
                }
            });
        jythonThread.start();

    }

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.Plugins#stop(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before super.stop, so getInstance returns null while the bundle shuts down and
		// afterwards.
		setInstance(null);

        super.stop(context);
	}

	public static void registerHelp(Control control, String context)
	{
		IWorkbenchHelpSystem sys = PlatformUI.getWorkbench().getHelpSystem();
		sys.setHelp(control, context);
	}

	/**
	 * Each log helper passes INSTANCE to StdLog. INSTANCE is null before start and after stop.
	 */
	public static void log(String msg)
	{
		StdLog.log(INSTANCE, msg);
	}

    public static void info(String msg)
    {
        StdLog.info(INSTANCE, msg);
    }

    public static void log(Throwable throwable)
	{
		StdLog.log(INSTANCE, throwable);
	}

	public static void log(String msg, Throwable throwable)
	{
		StdLog.log(INSTANCE, msg, throwable);
	}

	/**
	 * Maps an application name to the absolute path of its extracted temporary copy. An entry is
	 * added only after a complete copy, so a failed extraction is attempted again on the next
	 * call.
	 */
	private Map<String, String> mMapAppToPath = new HashMap<String, String>();

	/**
	 * Returns the extracted helper's path, or null when the host is not 32-bit x86 Windows or
	 * Linux, the bundle entry is missing, or copying fails. Example: "foo" on Windows with os.arch
	 * "x86" looks up /native_apps/win32-pentium/foo.exe.
	 */
	String getApplicationFromBundle(String appName)
	{
		if (mMapAppToPath.containsKey(appName))
		{
			return mMapAppToPath.get(appName);
		}
		else
		{
			StringBuilder appPath = new StringBuilder();

			appPath.append("/native_apps");

			String osName = System.getProperty("os.name");
			String osArch = System.getProperty("os.arch");
			// os.arch must be exactly "x86", so a JVM that reports "amd64" or "x86_64" takes the
			// return-null branch.
			boolean isWin32 = osArch.equals("x86") && osName.contains("Windows");
            boolean isLinux32 = osArch.equals("x86") && osName.contains("Linux");
			if (isWin32) {
			    appPath.append("/win32-pentium/");
			    appPath.append(appName);
			    appPath.append(".exe");
			} else if (isLinux32) {
                appPath.append("/linux-pentium/");
                appPath.append(appName);
            }
			else {
				return null;
			}

			URL pslist = getInstance().getBundle().getEntry(appPath.toString());
			if (pslist != null)
			{
				try
				{
					URLConnection connection = pslist.openConnection();

					// Extract to a temporary file that is removed when the VM exits
					File file = File.createTempFile(appName, null);
					file.deleteOnExit();

					InputStream in = null;
					OutputStream out = null;

					// Copy the file contents from URLConnection to local temp file
					try
					{
						InputStream inFile = connection.getInputStream();
						in = new BufferedInputStream(inFile);
						OutputStream outFile = new FileOutputStream(file);
						out = new BufferedOutputStream(outFile);
						// Copies one byte per read through the buffered streams, until read
						// returns -1 at end of stream.
						while (true)
						{
							int data = in.read();
							if (data == -1)
							{
								break;
							}
							out.write(data);
						}
					} finally {
						if(in != null) {
							in.close();
						}
						if(out != null) {
							out.close();
						}
					}

					// Cached only after the streams are closed, so a later call for the same name
					// returns this path without extracting again.
					mMapAppToPath.put(appName, file.getAbsolutePath());

					return mMapAppToPath.get(appName);
				}
				catch (IOException e)
				{
					log(MessageFormat.format(M_ERR_EXTRACTING_APP, appName), e);
				}
			}
			else
			{
				// The Exception exists only to carry the not-found message into the log entry,
				// which also names the package. The method then falls through to return null.
				Exception e = new Exception(MessageFormat.format(M_ERR_FILE_NOT_FOUND, appName));
				log(MessageFormat.format(M_ERR_APP_NOT_IN_BUNDLE, appName, LauncherPlugin.class.getPackage()), e);
			}

			return null;
		}
	}
}
