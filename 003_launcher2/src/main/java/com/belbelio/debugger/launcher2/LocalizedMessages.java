/*
 * Loads a class's messages from its .properties resources and writes them into the class's static
 * String fields by reflection. load builds one layered Properties from the base file and its
 * locale variants. initialize then reads each eligible field's value from it in a single pass over
 * the declared fields. Callers run initialize from a static initializer, so the fields are set
 * before any other code of the class reads them.
 */
package com.belbelio.debugger.launcher2;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Fills the message fields of a class from the .properties file beside it, as the *_LS classes
 * do: the file named after the class, then its locale variants ("_en", "_en_US"), each overriding
 * only the keys it defines.
 */
public class LocalizedMessages
{
    private LocalizedMessages()
    {
    }

    /**
     * Sets every static non-final String field of the class to the text under its name. A message
     * field (named in upper case) with no text gets a warning instead, so none stays null; other
     * static Strings are the class's own state and are left alone unless the file names them.
     *
     * @param cls the class whose fields to fill
     */
    public static void initialize(Class<?> cls)
    {
        Properties properties = load(cls);
        for (Field field : cls.getDeclaredFields())
        {
            int mod = field.getModifiers();
            // Final fields, instance fields and non-String statics are skipped, so constants are
            // never overwritten.
            if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType() != String.class)
                continue;
            String name = field.getName();
            String text = properties.getProperty(name);
            if (text == null)
            {
                // A field such as M_SCRIPT_FAILED equals its upper-case form and gets the warning
                // text. A name with any lower-case letter is skipped and keeps whatever value it
                // had.
                if (!name.equals(name.toUpperCase(Locale.ROOT)))
                    continue;
                text = "Warning: Missing message for " + name + " in: " + cls.getName();
            }
            try
            {
                field.setAccessible(true);
                field.set(null, text);
            }
            catch (ReflectiveOperationException | RuntimeException e)
            {
                // A field that cannot be set is reported, and the loop goes on with the next
                // field.
                System.err.println("Error: Unable to set message " + name + " of " + cls.getName());
            }
        }
    }

    private static Properties load(Class<?> cls)
    {
        String locale = Locale.getDefault().toString();
        List<String> variants = new ArrayList<String>(4);
        // For a default locale of en_US, the loop first adds _en_US and then _en, each at the
        // front; the base suffix is put before both, giving .properties, _en.properties,
        // _en_US.properties. A locale with an empty name yields only the base file.
        while (locale.length() > 0)
        {
            variants.add(0, "_" + locale + ".properties");
            int m = locale.lastIndexOf('_');
            if (m == -1)
                break;
            locale = locale.substring(0, m);
        }
        variants.add(0, ".properties");

        ClassLoader loader = cls.getClassLoader();
        String baseName = cls.getName().replace('.', '/');
        Properties properties = new Properties();
        for (String suffix : variants)
        {
            String file = baseName + suffix;
            // A class from the bootstrap loader has no loader, so the system loader is asked
            // instead. A variant that does not exist is skipped.
            InputStream is = loader != null ? loader.getResourceAsStream(file) : ClassLoader.getSystemResourceAsStream(file);
            if (is == null)
                continue;
            try (InputStream in = is)
            {
                // Each file found wraps everything loaded so far as its defaults, so its own keys
                // win and any other key falls through to the less specific files.
                properties = new Properties(properties);
                properties.load(in);
            }
            catch (IOException e)
            {
                // A file that cannot be read is reported, and the remaining variants are still
                // tried.
                System.err.println("Error: Unable to load resource bundle: " + file);
            }
        }
        return properties;
    }
}
