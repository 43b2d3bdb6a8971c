/* Stand-in for the maker's assembler library (not served): holds its settings. */
package com.belbelio.eclipse.cdt.asmlib;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class AsmlibPlugin
{
    private static final AsmlibPlugin sDefault = new AsmlibPlugin();

    private final IPreferenceStore mStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.belbelio.eclipse.cdt.asmlib");

    public static AsmlibPlugin getDefault()
    {
        return sDefault;
    }

    public IPreferenceStore getPreferenceStore()
    {
        return mStore;
    }
}
