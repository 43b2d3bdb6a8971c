/*
 * Shared base for editor button actions: the NameBox supplies the save name and the listeners do
 * the storing. save asks the listeners in the order they were added and stops at the first that
 * returns false, so later ones are skipped. addUserSelectionListener must be called before
 * getFileName.
 */
package com.belbelio.debugger.launcher2.configurationeditor;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractButtonActions
{
    protected NameBox nameSelector;
    protected Collection<IOptionsStorageCommandListener> m_listeners = new ArrayList<IOptionsStorageCommandListener>();
    
    protected String getFileName()
    {
        return nameSelector.getDisplayName();
    }

    protected boolean save(final String saveFileNiceName)
    {
        for (final IOptionsStorageCommandListener listener : m_listeners)
        {
            if (!listener.save(saveFileNiceName))
                return false;
        }
        return true;
    }

    public void setFileSelectionListener(IOptionsStorageCommandListener options)
    {
        m_listeners.add(options);
    }
    
    public void addUserSelectionListener(NameBox nameBox)
    {
        this.nameSelector = nameBox;
    }
}
