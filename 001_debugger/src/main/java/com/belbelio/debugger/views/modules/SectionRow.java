/*
 * Represents one section of a module as a leaf row in the Modules outline, and as a memory range
 * described by the section's address and size. Text and numeric cell values are chosen by matching
 * the column's user reference against the module column constants; the loaded state is read from
 * the section's owning module. Unselected rows get a non-editable background, and edits are
 * ignored.
 */
package com.belbelio.debugger.views.modules;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debugger.control.UXModule;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.views.common.outline.NodePanel;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.outline.Column;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

/**
 * Row to represent a module section.
 */
public class SectionRow extends NodePanel.NodeRow implements IMemoryRange
{
    UXModule.UXSection mSection;
    
    /**
     * Create a row for the given section.
     * 
     * @param section   the section
     */
    public SectionRow(UXModule.UXSection section)
    {
        mSection = section;
        
        // Sections are leaves; they never show children.
        setCanHaveChildren(false);
    }
    
    /**
     * Fetch the section.
     */
    public UXModule.UXSection getSection()
    {
        return mSection;
    }

    @Override
    public Object getNode()
    {
        return mSection;
    }
    
    /*
     * Overrides
     */

    @Override
    public Color getBackgroundColor(Device display, boolean isSelected, boolean isEditable)
    {
        // Selected rows keep the base selection colour; all others use the non-editable cell
        // colour.
        if (isSelected == true) return super.getBackgroundColor(display, isSelected, isEditable);       
        
        return Colors.getNonEditableCellBackground();
    }

    @Override
    public String getToolTipText(Column column)
    {
        return null;
    }

    public double getDataAsDouble(Column column)
    {
        return 0;
    }

    @Override
    public long getDataAsLong(Column column)
    {
        // Address and size are the only numeric columns; any other column reads as zero.
        if (ModulesColumns.ADDRESS == column.getUserRef()) return mSection.getAddress().getAddress();
        if (ModulesColumns.SIZE == column.getUserRef())    return mSection.getSize();
        
        return 0;
    }

    @Override
    public String getDataAsText(Column column)
    {
        if (ModulesColumns.NAME == column.getUserRef()) return mSection.getName();
        if (ModulesColumns.LOADED== column.getUserRef())
        {
            // The text reflects the owning module's loaded flag, so every section of one module
            // shows the same value.
            return  mSection.getModule().isLoaded() ? SectionRow_LS.LOADED : SectionRow_LS.NOT_LOADED;
        }
        if (ModulesColumns.HOSTFILE == column.getUserRef()) return null;
        if (ModulesColumns.ADDRESS == column.getUserRef())  return mSection.getAddress().toString();
        if (ModulesColumns.SIZE == column.getUserRef())     {
        	long sz = mSection.getSize();
        	// A size of zero or less leaves the cell blank, while the numeric value for that
        	// column still returns it.
        	if (sz > 0)
				return Long.toString(sz);
        }
        
        return null;        
    }

    @Override
    public void setData(Column column, Object data)
    {
        // n/a
        
    }

    @Override
    public Image getImage(Column column)
    {
        // Only the name column carries an icon.
        if (ModulesColumns.NAME == column.getUserRef()) return DebuggerPlugin.getImage("GreenDot.gif");
        
        return null;
    }
    
    @Override
    public IAddress getAddress()
    {
        return mSection.getAddress();
    }

    @Override
    public long getSize()
    {
        return mSection.getSize();
    }

    @Override
    public boolean isEmpty()
    {
        // Reported as never empty, even when the section's size is zero.
        return false;
    }

    @Override
    public boolean isFloatingPoint()
    {
        return false;
    }

}
