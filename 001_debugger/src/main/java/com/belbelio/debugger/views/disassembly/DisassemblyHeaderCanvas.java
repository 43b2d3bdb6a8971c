/*
 * Paints the column titles above the disassembly scroll canvas, using the owner's column widths
 * and horizontal scroll offset so the titles line up with the rows below. The canvas sits inside
 * an extra composite it creates, and layout data set on it goes to that wrapper. setOwner must be
 * called before the first paint or size computation, because both read the owner. A resize of the
 * owner triggers pack, so the header width follows the content area.
 */
package com.belbelio.debugger.views.disassembly;

import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Draws the field headers above the disassembly (column labels) that match the scroll canvas columns.
 * 
 */
class DisassemblyHeaderCanvas extends Canvas implements PaintListener, ControlListener
{
    private DisassemblyScrollCanvas mOwner;
    
    /**
     * Height of one line of normal text, measured on a sample string with a capital and a
     * descender; the header is two pixels taller.
     */
    int mHeaderLineHeight;
        
    DisassemblyHeaderCanvas(Composite parent)
    {
        // within a composite vertically fill
        super(new Composite(parent, SWT.NONE), SWT.NONE); 
        // Measured before any paint so computeSize has a height; call updatePreferences again
        // after a font change.
        updatePreferences();
        addPaintListener(this);
    }

    /**
     * Moves the resize listener from the old owner to the new one; setting the same owner again
     * does nothing, and a null owner only detaches.
     */
    public void setOwner(DisassemblyScrollCanvas owner)
    {
        if (mOwner != owner)
        {
            if (mOwner != null)
            {
                mOwner.removeControlListener(this);
            }
            mOwner = owner;
            if (owner != null)
            {
                owner.addControlListener(this);
                pack();
            }
        }
    }
    
    public void updatePreferences()
    {
        mHeaderLineHeight = (TextMeasurer.getExtent(Fonts.getNormal(), "My")).y;
    }

    @Override
    public void paintControl(PaintEvent e)
    {
        // Mapping the origin to virtual coordinates gives the scroll offset; shifting bounds.x
        // left by it makes the titles scroll with the content.
        Point translation = mOwner.toVirtual(new Point(0,0));
        Rectangle bounds = getClientArea();
        bounds.x -= translation.x;
        int x = bounds.x;
        int y = bounds.y;
        OriginGraphics gc = new OriginGraphics(e.gc, 0, 0);

        gc.setBackground(Colors.getSystemWidgetBackground());
        
        gc.fillRectangle(x, y, bounds.width, bounds.height);
        
        gc.setForeground(Colors.getSystemDivider());
        y = bounds.y + bounds.height - 1;
        // The bottom divider is extended by the offset, so after the shift it still reaches the
        // right edge.
        gc.drawLine(x, y, x + bounds.width + translation.x, y);
      
        x = bounds.x+2;
        y = bounds.y;
        int colNum = 0;

        gc.setFont(Fonts.getNormal());
        gc.setForeground(Colors.getSystemText(false));
        // The column order INFO, ADDRESS, OPCODE, DISASSEMBLY must match the owner's mColumnSizes
        // indices; the last column gets no trailing divider because its height is 0.
        x = drawOneHeader(gc, DisassemblyHeaderCanvas_LS.INFO, x,y,colNum++,bounds.height, true);
        x = drawOneHeader(gc, DisassemblyHeaderCanvas_LS.ADDRESS, x,y,colNum++,bounds.height, true);
        x = drawOneHeader(gc, DisassemblyHeaderCanvas_LS.OPCODE, x,y,colNum++,bounds.height, true);
        x = drawOneHeader(gc, DisassemblyHeaderCanvas_LS.DISASSEMBLY, x,y,colNum++, 0, false);
    }
    
    /**
     * Returns the x where the next column starts: the column width plus a 7-pixel gap, or x
     * unchanged when the column width is 0. Example: a column 80 wide with a title 40 wide starts
     * the centered title 20 pixels in, draws a divider at x+83, and returns x+87.
     */
    private int drawOneHeader(OriginGraphics gc, String header, int x, int y, int num, int height, boolean centered)
    {
        if (mOwner.mColumnSizes[num] > 0)
        {
            if (centered)
            {
                gc.drawString(header, x + (mOwner.mColumnSizes[num] - gc.stringExtent(header).x)/2, y, true);
            }
            else
            {
                gc.drawString(header, x+12, y, true); 
            }
            x += mOwner.mColumnSizes[num];
            
            if (height > 0)
            {
                int s = 3;
                gc.setForeground(Colors.getSystemDivider());
                gc.drawLine(x+s, y, x+s, y+height);
                gc.setForeground(Colors.getSystemText(false));
            }
            x += 7;
        }
        
        return x;
    }
    
    /**
     * If either hint is SWT.DEFAULT, both values are replaced with the owner's client width and
     * the line height plus 2; only when both hints are given are they returned unchanged.
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        Point ps = new Point(wHint, hHint);
        
        if (ps.x == SWT.DEFAULT || ps.y == SWT.DEFAULT)
        {
            ps.x = mOwner.getClientArea().width;
            ps.y = mHeaderLineHeight + 2;
        }
        return ps;
    }
    
    public void controlMoved(ControlEvent e)
    {
    }

    public void controlResized(ControlEvent e)
    {
        pack();
    }
 
    /**
     * Sent to the wrapping composite, because that composite, not this canvas, is the child of the
     * caller's layout.
     */
    @Override
    public void setLayoutData(Object layoutData)
    {
        getParent().setLayoutData(layoutData);
    }   
}
