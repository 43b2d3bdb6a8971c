package com.belbelio.debugger.launcher2.debugresources;

import com.belbelio.debugger.launcher2.LaunchHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * A helper class that handles loading resources from a launch configuration
 *
 */
public class ResourceLaunchConfigHelper {

    /**
     * Loads a list of resource descriptors that are stored in the given ILaunchConfiguration using the prefix provided.
     *
     * @param attributePrefix - prefix of the attributes to use.
     * @param configuration - ILaunchConfiguration to load resources from
     * @return list of Resource objects
     * @throws CoreException - when problems occur reading the launch configuration
     */
    public static List<Resource> loadResourcesFromConfig(String attributePrefix, ILaunchConfiguration configuration) throws CoreException {
        return loadResourcesFromConfig(attributePrefix, configuration, false);
    }

    /**
     * Loads a list of resource descriptors that are stored in the given ILaunchConfiguration using the prefix provided
     *
     * @param attributePrefix - prefix of the attributes to use.
     * @param configuration - ILaunchConfiguration to load resources from
     * @param swapEclipseVarsInput - whether to swap eclipse vars for user input string
     * @return list of Resource objects
     * @throws CoreException - when problems occur reading the launch configuration
     */
    public static List<Resource> loadResourcesFromConfig(String attributePrefix, ILaunchConfiguration configuration, boolean swapEclipseVarsInput) throws CoreException {
        List<Resource> resources = new ArrayList<>();
        // Attribute layout for prefix P and index i: P.RESOURCES.COUNT, P.RESOURCES.i.VALUE,
        // P.RESOURCES.i.TYPE and P.RESOURCES.i.OPTION.key. A missing count reads as 0 and yields
        // an empty list.
        int resourceCount = configuration.getAttribute(attributePrefix + ".RESOURCES.COUNT", 0); //$NON-NLS-1$

        for (int i = 0; i < resourceCount; i++) {
            String resourcePrefix = attributePrefix + ".RESOURCES." + i; //$NON-NLS-1$
            String value = configuration.getAttribute(resourcePrefix + ".VALUE", ""); //$NON-NLS-1$ //$NON-NLS-2$
            String typeId = configuration.getAttribute(resourcePrefix + ".TYPE", ""); //$NON-NLS-1$ //$NON-NLS-2$
            // If we have some string and we have been told to replace Eclipse Vars
            if (value != null && swapEclipseVarsInput) {
                // If we find them get the user to confirm
                if (LaunchHelper.hasEclipsePromptVariable(value)) {
                    // This may prompt the user, once for each resource whose value holds a prompt
                    // variable, before the Resource is built.
                    value = LaunchHelper.getStringWithPromptedEclipseVars(value);
                }
            }

            ResourceType type = ResourceType.fromId(typeId);
            // Entries whose type id gives no ResourceType are skipped. The returned list can then
            // be shorter than the stored count and no longer line up with the indices.
            if (type != null) {
                Resource resource = new Resource(type, value);
                List<String> optionKeys = type.getOptionKeys();
                for (String key : optionKeys) {
                    // Only option keys declared by the type are read. Absent ones stay unset, so
                    // getOption returns null for them.
                    String optionValue = configuration.getAttribute(resourcePrefix + ".OPTION." + key, (String) null); //$NON-NLS-1$
                    if (optionValue != null) {
                        resource.setOption(key, optionValue);
                    }
                }

                resources.add(resource);
            }
        }

        return resources;
    }
}
