/* Stand-in for the maker's UI toolkit (not served): registers a plug-in's image names. */
package com.belbelio.eclipse.toolkit.plugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class Images
{
    /**
     * Registers each static String constant of names as the image icons/<value> of the plug-in,
     * keyed by its value. Constants sharing a value are registered once.
     */
    public static void registerImages(Class<?> names, ImageRegistry registry, String pluginId)
    {
        for (Field field : names.getFields())
        {
            if (field.getType() != String.class || !Modifier.isStatic(field.getModifiers()))
                continue;
            try
            {
                String name = (String) field.get(null);
                if (name == null || registry.getDescriptor(name) != null)
                    continue;
                ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, "icons/" + name); //$NON-NLS-1$
                if (descriptor != null)
                    registry.put(name, descriptor);
            }
            catch (IllegalAccessException e)
            {
                ToolkitPlugin.log(e);
            }
        }
    }
}
