package com.belbelio.debugger.views.trace;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Button titles and tooltips, loaded once at class initialisation from the default locale's
 * property files.
 */
class TraceButtonType_LS {

    static final String END;
    static final String END_TOOLTIP;
    static final String HOME;
    static final String HOME_TOOLTIP;
    static final String PAGE_BACK;
    static final String PAGE_BACK_TOOLTIP;
    static final String PAGE_FORWARD;
    static final String PAGE_FORWARD_TOOLTIP;

    static {
        String filenames[], filename;
        String name = TraceButtonType_LS.class.getName();
        String nl = Locale.getDefault().toString();

        Properties properties = null;
        // suffixes ordered from the base file to the most specific locale
        ArrayList<String> names = new ArrayList<String>(4);
        // For "en_US" the result is ".properties", "_en.properties", "_en_US.properties", least
        // specific first.
        while (nl != null) {
            names.add(0, "_" + nl + ".properties");
            int index = nl.lastIndexOf('_');
            if (index != -1) {
                nl = nl.substring(0, index);
            } else {
                names.add(0, ".properties");
                nl = null;
            }
        }
        filenames = names.toArray(new String[names.size()]);

        name = name.replace('.', '/');
        ClassLoader loader = TraceButtonType_LS.class.getClassLoader();
        for (int index = 0; index < filenames.length; index++) {
            filename = name + filenames[index];
            // A null loader is the bootstrap loader, so the system lookup is used. Absent files
            // are skipped.
            InputStream stream = (loader != null) ? loader.getResourceAsStream(filename) : ClassLoader.getSystemResourceAsStream(filename);
            // if we can not load it note that and continue to the next item.
            if (stream != null){
                try{
                    // Each loaded file takes the previous set as defaults. A more specific locale
                    // overrides, and missing keys fall back to the broader files.
                    properties = new Properties(properties);
                    properties.load(stream);
                }
                catch(java.io.IOException e){
                    System.err.println("Error: Unable to load resource bundle: "+filename);
                }finally {
                    try{
                        stream.close();
                    }catch(java.io.IOException e) {/* Ignore */}
                }
            }
        }
        // No file found, so every title and tooltip becomes a warning naming its key.
        if (properties==null) {
            properties = new Properties();
        }

        END = getLocalizedMessage("END",properties); //$NON-NLS-1$
        END_TOOLTIP = getLocalizedMessage("END_TOOLTIP",properties); //$NON-NLS-1$
        HOME = getLocalizedMessage("HOME",properties); //$NON-NLS-1$
        HOME_TOOLTIP = getLocalizedMessage("HOME_TOOLTIP",properties); //$NON-NLS-1$
        PAGE_BACK = getLocalizedMessage("PAGE_BACK",properties); //$NON-NLS-1$
        PAGE_BACK_TOOLTIP = getLocalizedMessage("PAGE_BACK_TOOLTIP",properties); //$NON-NLS-1$
        PAGE_FORWARD = getLocalizedMessage("PAGE_FORWARD",properties); //$NON-NLS-1$
        PAGE_FORWARD_TOOLTIP = getLocalizedMessage("PAGE_FORWARD_TOOLTIP",properties); //$NON-NLS-1$
    }


    // private helpers

    private static final String getLocalizedMessage(String key, Properties properties) {
        // getLocalizedMessage - fetches the property value from the
        // properties object (previously loaded from the resource file) and if
        // it is missing returns a warning naming the key and its class.
        String value = properties.getProperty(key, "Warning: Missing message for "+key+" in: "+TraceButtonType_LS.class.getName());
        return value;
    }

    /**
     * Returns a string view of a specified constant or an enum name
     * @param which the item to stringify
     * @return a string view
     */
    static final String toString(TraceButtonType which)
    {
        // A null argument throws NullPointerException at the switch. The default branch, though
        // written first, is taken only for constants without a case, and it returns the enum name.
        switch (which){
        default:
            return which.name();
            
        case HOME:
            return HOME;
        case PAGE_BACK:
            return PAGE_BACK;
        case PAGE_FORWARD:
            return PAGE_FORWARD;
        case END:
            return END;
        }
    }

}
