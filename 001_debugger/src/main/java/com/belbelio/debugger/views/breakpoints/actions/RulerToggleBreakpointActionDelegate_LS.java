package com.belbelio.debugger.views.breakpoints.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Localized message access.
 */
class RulerToggleBreakpointActionDelegate_LS {

                           /**
                            * Set once at class load and never null: a missing key yields warning
                            * text instead.
                            */
                           static final String TITLE;

    static {
        String nl = Locale.getDefault().toString();
        List<String> keys = new ArrayList<String>(4);

        while (true) {
          /** create a list of potential resource keys, ordered by priority.
              for example, if the default locale is <i>en_US</i>, we will
              search for the resources <i>XXX_en_US.properties</i>,
              <i>XXX_en.properties</i>, and <i>XXX.properties</i> in order. */
          keys.add(0, "_" + nl + ".properties");
          int idx = nl.lastIndexOf('_');
          if (idx == -1) {
            break;
          }
          nl = nl.substring(0, idx);
        }

        /** finally, we add the default key <i>XXX.properties</i>. */
        keys.add(0, ".properties");

        String base = RulerToggleBreakpointActionDelegate_LS.class.getName().replace('.', '/');
        ClassLoader loader = RulerToggleBreakpointActionDelegate_LS.class.getClassLoader();
        InputStream stream;
        Properties bundle = null;

        // Keys run least specific first (.properties, _en, _en_US), because each one was inserted
        // at index 0.
        for (String key : keys) {
          String resource = base + key;

          // A null loader is the bootstrap loader, so the system loader is asked instead.
          if (loader != null) {
            stream = loader.getResourceAsStream(resource);
          } else {
            stream = ClassLoader.getSystemResourceAsStream(resource);
          }

          if (stream != null) {
            try {
              // Chaining the previous bundle as defaults lets the more specific file override it,
              // and lookups fall back to the earlier files.
              bundle = new Properties(bundle);
              bundle.load(stream);
            } catch (IOException e) {
              System.err.println("Error: Unable to load resource bundle: " + resource);
            } finally {
              try { stream.close(); } catch (IOException e) { /* ignore */ }
            }
          }
        }

        // If nothing was found, an empty bundle makes the lookup return the warning.
        if (bundle == null) {
          bundle = new Properties();
        }
        TITLE = getLocalizedMessage("TITLE", bundle);
    }

    /**
     * Resolves the localized message for the specified key.
     *
     * @param message The key to the message.
     * @param bundle The property bundle.
     *
     * @return Returns the localized message or a warning.
     */
    private static final String getLocalizedMessage(String message, Properties bundle) {
        return bundle.getProperty(message, "Warning: Missing message for "+ message +" in: "+ RulerToggleBreakpointActionDelegate_LS.class.getName());
    }

}
