/*
 * Holds the localized texts of the scripts view, such as tooltips, delete prompts and favorites
 * messages, all resolved once in the static initializer. The default locale name is cut back one
 * underscore segment at a time to build the candidate resources. These are loaded from the base
 * file outward, each layered over the last. Every constant is read through getLocalizedMessage, so
 * none is null even when no resource exists.
 */
package com.belbelio.debugger.views.scripts;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ScriptsView_LS {
    static final String CANCEL_TEXT;
    static final String DELETE_FROM_DISK_PROMPT;
    static final String DELETE_SCRIPT_TOOLTIP;
    static final String DELETE_TEXT;
    static final String EDIT_SCRIPT_TOOLTIP;
    static final String EXECUTE_SCRIPT_TOOLTIP;
    static final String IMPORT_SCRIPT_TOOLTIP;
    static final String JYTHON_SCRIPT_PARAMETERS_TOOLTIP;
    static final String MULTI_DELETE_FROM_DISK_PROMPT;
    static final String NEW_SCRIPT_TOOLTIP;
    static final String REMOVE_FROM_FAVORITES_MESSAGE;
    static final String REMOVE_FROM_FAVORITES_TITLE;
    static final String THE_SCRIPTS;
    
    static {
        String localeName = Locale.getDefault().toString();
        ArrayList<String> suffixList = new ArrayList<String>(4);
        // For "en_US", the first pass adds "_en_US.properties", finds an underscore at index 2 and
        // shortens the name to "en". The second pass adds "_en.properties" in front and finds no
        // underscore, so the list becomes [".properties", "_en.properties", "_en_US.properties"].
        do {
            suffixList.add(0, "_" + localeName + ".properties");
            int index = localeName.lastIndexOf('_');
            if (index == -1) {
                suffixList.add(0, ".properties");
                Properties messages = null;
                // The resource path mirrors the class name with dots as slashes, so the files sit
                // beside the class in the same package folder.
                final String name = ScriptsView_LS.class.getName().replace('.', '/');
                final ClassLoader loader = ScriptsView_LS.class.getClassLoader();
                for (String suffix : suffixList) {
                    final String bundleName = name + suffix;
                    // A null class loader means the bootstrap loader, so the system loader is
                    // asked instead.
                    InputStream stream = (loader != null) ? loader.getResourceAsStream(bundleName)
                        : ClassLoader.getSystemResourceAsStream(bundleName);
                    if (stream != null) {
                        try {
                            messages = new Properties(messages);
                            messages.load(stream);
                        } catch (IOException e) {
                            System.err.println("Error: Unable to load resource bundle: " + bundleName);
                        } finally {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                // don't care
                            }
                        }
                    }
                }
                if (messages == null) {
                    messages = new Properties();
                }
                CANCEL_TEXT = getLocalizedMessage("CANCEL_TEXT", messages);
                DELETE_FROM_DISK_PROMPT = getLocalizedMessage("DELETE_FROM_DISK_PROMPT", messages);
                DELETE_SCRIPT_TOOLTIP = getLocalizedMessage("DELETE_SCRIPT_TOOLTIP", messages);
                DELETE_TEXT = getLocalizedMessage("DELETE_TEXT", messages);
                EDIT_SCRIPT_TOOLTIP = getLocalizedMessage("EDIT_SCRIPT_TOOLTIP", messages);
                EXECUTE_SCRIPT_TOOLTIP = getLocalizedMessage("EXECUTE_SCRIPT_TOOLTIP", messages);
                IMPORT_SCRIPT_TOOLTIP = getLocalizedMessage("IMPORT_SCRIPT_TOOLTIP", messages);
                JYTHON_SCRIPT_PARAMETERS_TOOLTIP = getLocalizedMessage("JYTHON_SCRIPT_PARAMETERS_TOOLTIP", messages);
                MULTI_DELETE_FROM_DISK_PROMPT = getLocalizedMessage("MULTI_DELETE_FROM_DISK_PROMPT", messages);
                NEW_SCRIPT_TOOLTIP = getLocalizedMessage("NEW_SCRIPT_TOOLTIP", messages);
                REMOVE_FROM_FAVORITES_MESSAGE = getLocalizedMessage("REMOVE_FROM_FAVORITES_MESSAGE", messages);
                REMOVE_FROM_FAVORITES_TITLE = getLocalizedMessage("REMOVE_FROM_FAVORITES_TITLE", messages);
                THE_SCRIPTS = getLocalizedMessage("THE_SCRIPTS", messages);
                break;
            }
            localeName = localeName.substring(0, index);
        } while (true);
    }

    /**
     * Looks up the key through the layered defaults and, when it is absent, returns a warning
     * naming the key and this class, so the result is never null.
     */
    private static final String getLocalizedMessage(String key, Properties properties) {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ScriptsView_LS.class.getName());
    }
}
