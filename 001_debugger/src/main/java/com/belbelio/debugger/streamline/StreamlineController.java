package com.belbelio.debugger.streamline;

import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debugger.control.ConfigurationData;
import com.belbelio.debugger.control.ConnectionController;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * A class to interface with Streamline.
 */
public class StreamlineController
{
    /** Bundle identifier */
    private static final String STREAMLINE_BUNDLE = "com.belbelio.streamline";

    /** Service Component Property for the name of the service component */
    private static final String COMPONENT_NAME = "component.name";

    /**
     * Name of component to start Streamline.
     */
    private static final String START_COMPONENT = "startcapture";

    /**
     * Name of component to stop Streamline.
     */
    private static final String STOP_COMPONENT = "stopcapture";

    /**
     * Is this controller able to set Streamline breakpoints?
     * @return bool
     */
    public static boolean canSetStreamlineBreakpoints(ConnectionController controller)
    {
        try {
            ConfigurationData data = controller.getConfigurationData();
            // A configuration without a project type cannot set Streamline breakpoints.
            String type = data.getAttribute("config_db_project_type_id", (String) null);
            if (type == null) {
                return false;
            }
            // valueOf throws IllegalArgumentException for an unrecognised name; the catch below
            // turns that into false.
            IProjectType.ProjectTypeID projectType = IProjectType.ProjectTypeID.valueOf(type);
            switch(projectType) {
                case BARE_METAL:
                    return false;
                case GDB_SERVER:
                    // GDB server projects qualify only when the Streamline bundle is installed.
                    // Otherwise control falls through to the default and returns false.
                    if (Platform.getBundle(StreamlineController.STREAMLINE_BUNDLE) != null) {
                        return true; // the Streamline bundle is available
                    }
                default:
                    return false;
            }
        }
        catch (CoreException e) {

        }
        catch (IllegalArgumentException e) {
            // This can be thrown if the project type ID is unrecognised.
        }
        return false;
    }

    /**
     * Start streamline.
     */
    public static void startStreamline()
    {
        runComponent(START_COMPONENT);
    }

    /**
     * Stop streamline
     */
    public static void stopStreamline()
    {
        runComponent(STOP_COMPONENT);
    }

    /**
     * Run the component identified by 'component' from the bundle STREAMLINE_BUNDLE. The service must be registered under that name. The
     * service must implement Runnable.
     *
     * @param component name of the service component (Runnable).
     */
    private static void runComponent(String component)
    {
        // Does nothing when Streamline is not installed.
        Bundle bundle = Platform.getBundle(STREAMLINE_BUNDLE);
        if (bundle == null) {
            return;
        }

        BundleContext context = bundle.getBundleContext();

        // OSGi returns null, not an empty array, when the bundle has registered no services.
        ServiceReference<?>[] registeredServices = bundle.getRegisteredServices();
        if (registeredServices == null) {
            return;
        }

        for (ServiceReference<?> ref : registeredServices) {
            // Services are matched by their component.name property.
            Object name = ref.getProperty(COMPONENT_NAME);
            if (component.equals(name)) {
                // Every matching service is run, not just the first. A service registered under
                // the name must be Runnable, or the cast fails.
                Runnable runnable = (Runnable) context.getService(ref);
                runnable.run();
            }
        }
    }

}
