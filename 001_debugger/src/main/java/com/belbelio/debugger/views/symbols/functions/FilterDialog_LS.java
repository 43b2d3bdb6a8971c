/*
 * Fills the dialog's strings once, when the class initializes, from properties files beside the
 * class that share its name, layering locale-specific files over more general ones.
 */
package com.belbelio.debugger.views.symbols.functions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Localization strings for FilterDialog
 */
class FilterDialog_LS
{
    static final String DESELECT_ALL;

    static final String EMPTY_FILTER;

    static final String EXPRESSION_LABEL;

    static final String EXPRESSION_TOOLTIP;

    static final String FILTER_OK;

    static final String FILTER_OK_WITH_EXPRESSION;

    static final String INITIALIZING_FILTER;

    static final String INVALID_EXPRESSION;

    static final String LOADING_FILTERS_NAME;

    static final String MESSAGE;

    static final String MODEL_EMPTY_MESSAGE;

    static final String MODEL_EMPTY_TITLE;

    static final String MODEL_ERROR_MESSAGE;

    static final String MODEL_ERROR_TITLE;

    static final String REFRESHING;

    static final String SELECT_ALL;

    static final String TITLE;

    /**
     * A missing key yields a warning text naming the key and this class, so the gap shows in the
     * UI instead of a null.
     */
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                + FilterDialog_LS.class.getName());
    }

    static
    {
        // Builds file suffixes from most general to most specific. For example, locale en_US gives
        // ".properties", "_en.properties", "_en_US.properties"; the loop ends when no underscore
        // is left.
        String nl = Locale.getDefault().toString();
        ArrayList<String> variants = new ArrayList<>(4);

        do
        {
            variants.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            int lastSeparator = nl.lastIndexOf('_');
            if (lastSeparator != -1)
            {
                nl = nl.substring(0, lastSeparator);
            }
            else
            {
                variants.add(0, ".properties"); //$NON-NLS-1$
                break;
            }
        }
        while (true);

        Properties props = null;
        // The resource base path is the class name with dots turned into slashes.
        String root = FilterDialog_LS.class.getName().replace('.', '/');
        ClassLoader loader = FilterDialog_LS.class.getClassLoader();
        for (String extension : variants)
        {
            String variant = root + extension;
            // A null class loader stands for the bootstrap loader, so the lookup falls back to the
            // system loader.
            InputStream input = (loader != null)
                    ? loader.getResourceAsStream(variant)
                    : ClassLoader.getSystemResourceAsStream(variant);

            if (input != null)
            {
                try
                {
                    // Each file found wraps the previous set as defaults, so more specific files
                    // override general keys and missing keys fall through; files that are not
                    // found are skipped.
                    props = new Properties(props);
                    props.load(input);
                }
                catch (IOException e)
                {
                    // On a load error the new layer stays, possibly partly filled, and the earlier
                    // files remain its defaults.
                    System.err.println("Error: Unable to load resource bundle: " + variant); //$NON-NLS-1$
                }
                finally
                {
                    try
                    {
                        input.close();
                    }
                    catch (IOException e)
                    {
                        // Ignore
                    }
                }
            }
        }

        // If no file was found, every constant gets the warning text.
        if (props == null)
        {
            props = new Properties();
        }

        DESELECT_ALL = getLocalizedMessage("DESELECT_ALL", props); //$NON-NLS-1$
        EMPTY_FILTER = getLocalizedMessage("EMPTY_FILTER", props); //$NON-NLS-1$
        EXPRESSION_LABEL = getLocalizedMessage("EXPRESSION_LABEL", props); //$NON-NLS-1$
        EXPRESSION_TOOLTIP = getLocalizedMessage("EXPRESSION_TOOLTIP", props); //$NON-NLS-1$
        FILTER_OK = getLocalizedMessage("FILTER_OK", props); //$NON-NLS-1$
        FILTER_OK_WITH_EXPRESSION = getLocalizedMessage("FILTER_OK_WITH_EXPRESSION", props); //$NON-NLS-1$
        INITIALIZING_FILTER = getLocalizedMessage("INITIALIZING_FILTER", props); //$NON-NLS-1$
        INVALID_EXPRESSION = getLocalizedMessage("INVALID_EXPRESSION", props); //$NON-NLS-1$
        LOADING_FILTERS_NAME = getLocalizedMessage("LOADING_FILTERS_NAME", props); //$NON-NLS-1$
        MESSAGE = getLocalizedMessage("MESSAGE", props); //$NON-NLS-1$
        MODEL_EMPTY_MESSAGE = getLocalizedMessage("MODEL_EMPTY_MESSAGE", props); //$NON-NLS-1$
        MODEL_EMPTY_TITLE = getLocalizedMessage("MODEL_EMPTY_TITLE", props); //$NON-NLS-1$
        MODEL_ERROR_MESSAGE = getLocalizedMessage("MODEL_ERROR_MESSAGE", props); //$NON-NLS-1$
        MODEL_ERROR_TITLE = getLocalizedMessage("MODEL_ERROR_TITLE", props); //$NON-NLS-1$
        REFRESHING = getLocalizedMessage("REFRESHING", props); //$NON-NLS-1$
        SELECT_ALL = getLocalizedMessage("SELECT_ALL", props); //$NON-NLS-1$
        TITLE = getLocalizedMessage("TITLE", props); //$NON-NLS-1$
    }
}
