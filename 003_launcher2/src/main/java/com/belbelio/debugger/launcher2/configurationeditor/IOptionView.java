package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debugger.launcher2.IDirtyListener;

import org.eclipse.swt.widgets.Composite;

/**
 * Represents a group of widgets that display the value of an option. Also
 * includes methods to query the state of the view.
 */
public interface IOptionView
{
    /**
     * @return the value the display is showing in some appropriate 
     * textual form. Serialization translates this back to the 
     * appropriate option value type.
     */
    public String getValue();
    
    /**
     * @return the container holding the widget, or null. For sub-option 
     * support, the StorageOption child can be used to locate the view.
     */
    public Composite getContainer(StorageOption child);

    /**
     * Make the view display read-only status.
     */
    public void makeReadOnly();

    /**
     * @return status as read-only.
     */
    public boolean isReadOnly();
    
    /**
     * Call to make this view dirty. Dirty here means a user has modified a value such
     * that this value is not equal to the value stored in the model.
     */
    public void makeDirty(boolean dirty);
    
    /**
     * Register a listener that is informed of a view changing state between dirty and
     * unedited (i.e. when a user modifies any part of the contents of this view).
     */
    public void registerDirtyListener(IDirtyListener listener);
}
