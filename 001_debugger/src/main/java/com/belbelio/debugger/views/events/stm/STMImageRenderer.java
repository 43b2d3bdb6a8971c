/*
 * Draws the icon column of the STM events table and supplies its tooltips. Data packets carrying a
 * marker get a highlight image, flag and trigger packets get blue-tinted images, and other packets
 * get nothing. Both draw and getToolTipText look the row up through the shared model and read the
 * packet from its wrapper, so they follow the same row layout the model holds.
 */
package com.belbelio.debugger.views.events.stm;

import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMFlag;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMObject;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMTrig;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.events.IEventRow;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.bigtable.BigTable;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableColumn;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableGraphicsCellRenderer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A cell renderer for image data for STM packets.
 */
public class STMImageRenderer implements IBigTableGraphicsCellRenderer
{
	private STMEventModel mModel;
	
	public STMImageRenderer(STMEventModel model)
	{
		mModel = model;
	}

	@Override
	// not used
	public String getText(IBigTableColumn column, int row)
	{
		return null;
	}
	
	@Override
	public String getToolTipText(IBigTableColumn column, int row)
	{
		// Assumes the row exists and holds a wrapper; localized tooltip text is returned only for
		// the icon column.
		STMObjectWrapper wrapper = (STMObjectWrapper) mModel.getObject(row);
	    STMObject object = wrapper.mObject;

        if (column.getId() == STMColumn.ICON.ordinal())
        {
            if (object instanceof STMData)
            {
                // A data packet without a marker falls through to the null return.
                if (((STMData) object).getHasMarker())
                    return STMImageRenderer_LS.MARKER;
            }
            else if (object instanceof STMFlag)
            {
                return STMImageRenderer_LS.FLAG;                
            }
            else if (object instanceof STMTrig)
            {
                return STMImageRenderer_LS.TRIGGER;                
            }
        }
        return null;
    }
	
    @Override
    public Color getBackground(IBigTableColumn column, int row)
    {
        return null;
    }
    
	@Override
    public void draw(GC gc, Rectangle bounds, BigTable table, IBigTableColumn column, int row, boolean selected, boolean active)
    {
        // getRow returns null for an index past the end, so an out-of-range row draws nothing.
        IEventRow eventRow = mModel.getRow(row);
        if (eventRow == null)
            return; // internal error probably.
        
        STMObjectWrapper wrapper = (STMObjectWrapper) eventRow.getObject();
        STMObject object = wrapper.mObject;

        // Other columns are left untouched by this renderer.
        if (column.getId() == STMColumn.ICON.ordinal())
        {
            if (object instanceof STMData)
            {
                if (((STMData) object).getHasMarker())
                {
                    Image markImage = DebuggerPlugin.getImage("highlight.gif"); //$NON-NLS-1$
                    // Images are drawn at the cell's top-left corner without scaling or centring.
                    gc.drawImage(markImage, bounds.x, bounds.y);            
                }
            }
            else if (object instanceof STMFlag)
            {
                // Flag and trigger icons are tinted with the system blue through the plugin's
                // colourizing lookup.
                Image image = DebuggerPlugin.getColorizedImage("Flag.png", Colors.getSystemBlue().getRGB()); //$NON-NLS-1$
                gc.drawImage(image, bounds.x, bounds.y);
            }
            else if (object instanceof STMTrig)
            {
                Image image = DebuggerPlugin.getColorizedImage("STMTrigger.png", Colors.getSystemBlue().getRGB()); //$NON-NLS-1$
                gc.drawImage(image, bounds.x, bounds.y);
            }
        }
    }
}
