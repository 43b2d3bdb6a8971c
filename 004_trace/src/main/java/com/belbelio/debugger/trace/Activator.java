package com.belbelio.debugger.trace;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator {

    // The bundle context, set while the bundle is active
    private static BundleContext CONTEXT;

    public Activator() {
    }

    public void start(BundleContext context) throws Exception {
        // Stored statically so package code can reach it through getContext without holding this
        // instance.
        CONTEXT = context;
    }

    public void stop(BundleContext context) throws Exception {
        CONTEXT = null;
    }

    /**
     * Returns the bundle context, or null when the bundle is stopped.
     */
    static BundleContext getContext() {
        return CONTEXT;
    }
}
