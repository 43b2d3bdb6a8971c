/* Stand-in for the maker's UI toolkit (not served): the toolkit bundle's activator, its images and log. */
package com.belbelio.eclipse.toolkit.plugin;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ToolkitPlugin extends AbstractUIPlugin
{
    public static final String PLUGIN_ID = "com.belbelio.eclipse.toolkit"; //$NON-NLS-1$

    private static ToolkitPlugin sInstance;

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        sInstance = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        sInstance = null;
        super.stop(context);
    }

    /** The toolkit image icons/<name>, or null when the plug-in is not running. */
    public static Image getImage(String name)
    {
        ImageDescriptor descriptor = getImageDescriptor(name);
        return descriptor == null ? null : sInstance.getImageRegistry().get(name);
    }

    public static ImageDescriptor getImageDescriptor(String name)
    {
        if (sInstance == null)
            return null;
        ImageRegistry registry = sInstance.getImageRegistry();
        ImageDescriptor descriptor = registry.getDescriptor(name);
        if (descriptor == null)
        {
            descriptor = imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + name); //$NON-NLS-1$
            if (descriptor == null)
                return null;
            registry.put(name, descriptor);
        }
        return descriptor;
    }

    /** The folder Eclipse is installed in (the working folder when that is not known). */
    public static File getEclipseInstallDir()
    {
        Location location = Platform.isRunning() ? Platform.getInstallLocation() : null;
        URL url = location == null ? null : location.getURL();
        if (url == null || !"file".equals(url.getProtocol())) //$NON-NLS-1$
            return new File(System.getProperty("user.dir")); //$NON-NLS-1$
        return new File(url.getPath());
    }

    public static void log(Throwable exception)
    {
        log(exception.getMessage(), exception);
    }

    public static void log(String message, Throwable exception)
    {
        IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(message), exception);
        if (sInstance != null)
            sInstance.getLog().log(status);
        else
        {
            System.err.println(message);
            if (exception != null)
                exception.printStackTrace();
        }
    }
}
