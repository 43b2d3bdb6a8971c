/*
 * Loads the localized column titles and tooltip patterns once, in a static initializer, from
 * properties files named after this class and found through its class loader. Candidate files run
 * from the base file to the most specific locale file, and each one found is layered over the
 * previous one, so more specific entries win. A message that no loaded file defines falls back to
 * a warning text naming its key. toString maps a TargetColumns constant to its title.
 */
package com.belbelio.debugger.views.target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class TargetColumns_LS
{

    /**
     * Titles of the four columns; the *_TOOLTIP values are MessageFormat patterns that
     * TargetColumns fills with the panel type name.
     */
    static final String DESCRIPTION;
    static final String DESCRIPTION_TOOLTIP;
    static final String KEY;
    static final String KEY_TOOLTIP;
    static final String NAME;
    static final String NAME_TOOLTIP;
    static final String VALUE;
    static final String VALUE_TOOLTIP;
    
    private static final String getLocalizedMessage(String name, Properties properties)
    {
        // Properties.getProperty also searches the chained defaults, so a key missing from the
        // locale file is taken from a less specific file before the warning text is used.
        return properties.getProperty(
            name,
            new StringBuilder("Warning: Missing message for ") //$NON-NLS-1$
                
                .append(name)
                .append(" in: ") //$NON-NLS-1$
                .append(TargetColumns_LS.class.getName())
                .toString()
        );
    }
    
    static
    {
        String bundleName = TargetColumns_LS.class.getName();
        String locale = Locale.getDefault().toString();
        ArrayList<String> suffixList = new ArrayList<String>(4);
        
        // Worked trace for default locale en_US: the first pass queues _en_US.properties and trims
        // the locale to en. The second pass queues _en.properties at the front and, finding no
        // underscore, prepends .properties, giving the load order .properties, _en.properties,
        // _en_US.properties.
        while (true)
        {
            suffixList.add(0, "_" + locale + ".properties");  //$NON-NLS-1$//$NON-NLS-2$

            int locationSeparator = locale.lastIndexOf('_');
            
            if (locationSeparator == -1)
            {
                suffixList.add(0, ".properties"); //$NON-NLS-1$

                String resourceName = bundleName.replace('.', '/');
                ClassLoader loader = TargetColumns_LS.class.getClassLoader();
                Properties properties = null;
                
                for (String key : suffixList)
                {
                    String name = resourceName + key;
                    // A null class loader means the bootstrap loader, so the system class loader
                    // is asked instead.
                    InputStream stream = loader != null
                        ? loader.getResourceAsStream(name)
                        : ClassLoader.getSystemResourceAsStream(name);
                    
                    if (stream != null)
                    {
                        try
                        {
                            // The previous properties become the defaults of the new set, so each
                            // later, more specific file overrides earlier keys without discarding
                            // them.
                            properties = new Properties(properties);
                            properties.load(stream);
                        }
                        catch (IOException exception)
                        {
                            // After a failed load the new set stays in place, keeping whatever was
                            // read before the error plus its defaults.
                            System.err.println("Error: Unable to load resource bundle: " + name); //$NON-NLS-1$
                        }
                        finally
                        {
                            try
                            {
                                stream.close();
                            }
                            catch (IOException ignored_ioe)
                            {
                            }
                        }
                    }
                }
                
                // When no file is found, properties is still null here; an empty set makes every
                // field take its warning text.
                if (properties == null)
                    properties = new Properties();

                DESCRIPTION = getLocalizedMessage("DESCRIPTION", properties); //$NON-NLS-1$
                DESCRIPTION_TOOLTIP = getLocalizedMessage("DESCRIPTION_TOOLTIP", properties); //$NON-NLS-1$
                KEY = getLocalizedMessage("KEY", properties); //$NON-NLS-1$
                KEY_TOOLTIP = getLocalizedMessage("KEY_TOOLTIP", properties); //$NON-NLS-1$
                NAME = getLocalizedMessage("NAME", properties); //$NON-NLS-1$
                NAME_TOOLTIP = getLocalizedMessage("NAME_TOOLTIP", properties); //$NON-NLS-1$
                VALUE = getLocalizedMessage("VALUE", properties); //$NON-NLS-1$
                VALUE_TOOLTIP = getLocalizedMessage("VALUE_TOOLTIP", properties); //$NON-NLS-1$
                break;
            }
            
            locale = locale.substring(0, locationSeparator);
        }
    }
    
    static final String toString(TargetColumns target)
    {
        switch (target)
        {
        case DESCRIPTION:
            {
            return DESCRIPTION;
            }        
        case KEY:
            {
            return KEY;
            }        
        case NAME:
            {
            return NAME;
            }        
        case VALUE:
            {
            return VALUE;
            }        
        // The four current constants never reach this branch; a constant added without a case here
        // shows its enum name as its title.
        default:
            return target.name();
        
        }
    }
}
